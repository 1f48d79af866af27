/*
 * Ends a scheduled cached-achievement upload by clearing AchievementUploadRequest.uploading.
 */
package unnamed;

final class UploadRequestListener implements ResultCallback
{
	final String activityId;
	final AchievementRecord[] scores;
	UploadRequestListener(String activityId, AchievementRecord[] scores)
	{
		this.activityId = activityId;
		this.scores = scores;
	}
	@Override
	public void onResult(int type, int requestType, int status, BaseRequest request)
	{
		// The status callback only clears the flag and leaves the cache files, so a later
		// resumePendingUploads retries them.
		AchievementUploadRequest.uploading = false;
	}
	@Override
	public void onResult(int type, int requestType, Object result, BaseRequest request)
	{
		// The result callback deletes the files of exactly the records that were sent, then clears
		// the flag.
		AchievementUploadRequest.clearCachedAchievements(activityId, scores);
		AchievementUploadRequest.uploading = false;
	}
}
