/*
 * Builds and shows the upload-failure dialog for an AchievementUploadCallback when run. The grey
 * left button resumes pending uploads and the green right button resubmits the score. Both
 * listeners receive this runnable so they can reach the callback's data.
 */
package unnamed;

class UploadFailDialogRunnable implements Runnable {
    final AchievementUploadCallback owner;

    UploadFailDialogRunnable(AchievementUploadCallback uploadCallback) {
        this.owner = uploadCallback;
    }

    @Override
    public void run() {
        ConfirmDialog2 dialog = new ConfirmDialog2.Builder(owner.activity)
                .setTitle(R.string.upload_fail)
                .setSubTitle(R.string.upload_fail_advice)
                .setLeftText(R.string.auto_upload)
                .setRightText(R.string.retry)
                .setLeftStyle(ConfirmDialog2.ButtonStyle.GREY)
                .setRightStyle(ConfirmDialog2.ButtonStyle.GREEN)
                .setLeftListener(new CancelClickListener(this))
                .setRightListener(new RetryClickListener(this))
                .create();
        dialog.show();
    }
}
