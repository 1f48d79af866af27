/*
 * Ends an achievement upload for PlayActivity: both overloads dismiss the progress indicator,
 * success shows a toast, and failure first caches the record under the activity's id and then
 * hands a dialog runnable built from this callback to the UI thread.
 */
package unnamed;

import fentario.h5.ui.PlayActivity;

/**
 * The overload with Object data is the success path; the overload with a second int is the failure
 * path.
 */
public class AchievementUploadCallback implements ResultCallback {
    final PlayActivity activity;
    final AchievementRecord record;
    final String name;

    public AchievementUploadCallback(PlayActivity activity, AchievementRecord record, String userName) {
        this.activity = activity;
        this.record = record;
        this.name = userName;
    }

    @Override
    public void onResult(int result, int statusCode, Object data, BaseRequest request) {
        activity.dismissProgress();
        ToastUtils.showToast(activity, R.string.upload_success);
    }

    @Override
    public void onResult(int result, int statusCode, int status, BaseRequest request) {
        // Caches the record before any UI work, so it is kept whichever dialog button is chosen.
        AchievementUploadRequest.cacheAchievement(PlayActivity.getActivityId(activity), record);
        activity.dismissProgress();
        // The failure dialog is posted through runOnUiThread, while the success toast is shown
        // directly on whichever thread calls onResult.
        activity.runOnUiThread(
                new UploadFailDialogRunnable(this));
    }
}
