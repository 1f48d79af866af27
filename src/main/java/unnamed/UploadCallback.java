/*
 * Result callback for LogUploader batches; either outcome releases the uploading flag under the
 * uploader's lock. Success also records the upload time, marks the app activated, and deletes the
 * .sub batch file. Failure keeps the batch for the next upload.
 */
package unnamed;

import java.io.File;

import fentario.h5.CoreApp;

class UploadCallback implements ResultCallback {

    final LogUploader uploader;
    UploadCallback(LogUploader uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onResult(int requestType, int status, int statusCode, BaseRequest request) {
        synchronized (uploader) {
            uploader.uploading = false;
        }
    }

    @Override
    public void onResult(int requestType, int statusCode, Object payload, BaseRequest request) {
        synchronized (uploader) {
            uploader.uploading = false;
            SharedPrefs.put(CoreApp.getInstance(), LogUploader.KEY_LAST_UPLOAD_TIME, System.currentTimeMillis());
            AppConfigs.markActivated();
        }

        File sub = new File(uploader.getSubFilePath());
        if (sub.exists()) {
            sub.delete();
        }
    }
}
