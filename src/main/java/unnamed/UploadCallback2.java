package unnamed;

import fentario.h5.ui.PlayActivity;

/**
 * The overload with Object data is the success path; the overload with a second int is the failure
 * path.
 */
public class UploadCallback2 implements ResultCallback {
    final PlayActivity activity;
    final AchievementRecord callback;
    final String name;

    public UploadCallback2(PlayActivity activity, AchievementRecord callback, String userName) {
        this.activity = activity;
        this.callback = callback;
        this.name = userName;
    }

    @Override
    public void onResult(int result, int statusCode, Object data, BaseRequest request) {
        activity.dismissProgress();
        ToastUtils.showToast(activity, R.string.upload_success);
    }

    @Override
    public void onResult(int result, int statusCode, int i2, BaseRequest request) {
        // Caches the record before any UI work, so it is kept whichever dialog button is chosen.
        AchievementUploadRequest.cacheAchievement(PlayActivity.getActivityId(activity), callback);
        activity.dismissProgress();
        activity.runOnUiThread(
                new UploadFailDialogRunnable(this));
    }
}
