/*
 * Records a submitted score in SharedPrefs when its message is delivered, under the same
 * RequestUploadScore_<scope>_<key> name and user id key that getUploadedScore reads.
 */
package unnamed;

import fentario.h5.CoreApp;

final class ScoreSubmitCallback implements CoreEventListener
{
	final String scope;
	final String key;
	final int score;
	
	ScoreSubmitCallback(String title, String scoreTableId, int score)
	{
		this.scope = title;
		this.key = scoreTableId;
		this.score = score;
	}
	
	@Override
	public void onEvent(int msgType, int invokeKey, int previousMsgType, Object message)
	{
		SharedPrefs.put(CoreApp.getInstance(), 
				"RequestUploadScore_" + scope + "_" + key, 
				"" + AppConfigs.getUserId(), score);
	}
}
