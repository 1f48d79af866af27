/*
 * Left-button handler of the upload-failure dialog; a click resumes pending achievement uploads
 * through AchievementUploadRequest.
 */
package unnamed;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final UploadFailDialogRunnable task;

    CancelClickListener(UploadFailDialogRunnable runnable) {
        this.task = runnable;
    }

    @Override
    public void onClick(View view) {
        AchievementUploadRequest.resumePendingUploads();
    }
}
