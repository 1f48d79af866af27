/*
 * Retry button of the upload-failure dialog: resubmits the stored name and record through
 * PlayActivity.submitScoreOf, using the activity held by the upload callback.
 */
package unnamed;

import android.view.View;

import fentario.h5.ui.PlayActivity;

class RetryClickListener implements View.OnClickListener {
    final UploadFailDialogRunnable task;

    RetryClickListener(UploadFailDialogRunnable playActivity) {
        this.task = playActivity;
    }

    @Override
    public void onClick(View v) {
        PlayActivity.submitScoreOf(this.task.owner.activity, this.task.owner.name, this.task.owner.record);
    }
}
