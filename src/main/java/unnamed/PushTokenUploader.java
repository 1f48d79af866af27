/*
 * Initializes the push SDK on create and sends the stored device token to the server. saveToken
 * stores the token under k_d_t and tries at once, while onRestart and onPause retry from the
 * stored copy. Each try schedules a DeviceTokenTask after 20000 ms. The uploading flag blocks
 * overlapping tries until one of the onResult overloads clears it.
 */
package unnamed;

import android.text.TextUtils;

import com.igexin.sdk.PushManager;

import fentario.h5.CoreApp;

public class PushTokenUploader implements ResultCallback, AppModule {
    private boolean uploading;

    private void uploadIfNeeded(String deviceToken) {
        if (uploading) return;

        int userId = AppConfigs.getUserId();
        // Uploads only with a nonzero getUserId(), a non-empty token and no stored success
        // flag. The flag is set on success, so that stops all further uploads.
        if (userId != 0 && !TextUtils.isEmpty(deviceToken) &&
                !SharedPrefs.getBoolean(CoreApp.getInstance(), "PushManager", "k_d_t_h_u", false)) {
            // The uploader is passed both as owner and as result callback, so the onResult
            // overloads below receive the outcome.
            new DeviceTokenTask(this, this, 21, userId, deviceToken).scheduleAfter(20000);
            uploading = true;
        }
    }

    @Override
    public void onRestart() {
        // An unset token reads as "", which uploadIfNeeded rejects.
        uploadIfNeeded(SharedPrefs.getString(CoreApp.getInstance(), "PushManager", "k_d_t", ""));
    }

    @Override
    public void onExit(int status) {

    }

    @Override
    public void onResult(int requestType, int status, int statusCode, BaseRequest request) {
        // Failure only releases the flag, so a later saveToken, onRestart or onPause tries again.
        Logger2.logDebug("PushManager", "upload failed");
        uploading = false;
    }

    @Override
    public void onResult(int requestType, int statusCode, Object payload, BaseRequest request) {
        // The flag is stored before uploading is released, so no retry can slip in between.
        SharedPrefs.put(CoreApp.getInstance(), "PushManager", "k_d_t_h_u", true);
        uploading = false;
    }

    public void saveToken(String token) {
        SharedPrefs.put(CoreApp.getInstance(), "PushManager", "k_d_t", token);
        uploadIfNeeded(token);
    }

    @Override
    public void onPause(boolean connected) {
        // The connected argument is ignored; a retry is attempted either way.
        uploadIfNeeded(SharedPrefs.getString(CoreApp.getInstance(), "PushManager", "k_d_t", ""));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onKill() {

    }

    @Override
    public void onCreate() {
        PushManager.getInstance().initialize(CoreApp.getInstance());
    }

    @Override
    public void onDestroy() {

    }
}
