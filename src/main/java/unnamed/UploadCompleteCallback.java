/*
 * After an upload reply, stores each returned value as the uploaded score for its activity and
 * game, where AchievementUploadRequest.getUploadedScore can read it.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import fentario.h5.CoreApp;

class UploadCompleteCallback implements CoreEventListener
{
	final AchievementUploadRequest outerRequest;
	final List achievements;
	
	UploadCompleteCallback(AchievementUploadRequest request, List achievements)
	{
		outerRequest = request;
		this.achievements = achievements;
	}
	
	@Override
	public void onEvent(int msgType, int invokeKey, int previousMsgType, Object message)
	{
		Iterator iterator = achievements.iterator();
		AchievementRecord score;
		while (iterator.hasNext())
		{
			score = (AchievementRecord) iterator.next();
			// Values whose integer part is 0 are skipped, so 0.7 stores nothing; other values are
			// truncated, so 42.9 becomes 42.
			if ((int) score.achievementData != 0)
			{
				SharedPrefs.put(CoreApp.getInstance(), 
						"RequestUploadScore_" + outerRequest.activityId + "_" + score.gameId, 
						"" + AppConfigs.getUserId(), (int) score.achievementData);
			}
		}
	}
}
