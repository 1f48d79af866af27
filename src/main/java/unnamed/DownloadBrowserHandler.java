/*
 * Runs from the message that PlayActivityNotifyListener sends. It refreshes the play screen's
 * options menu, then shows a dialog with OpenInBrowserClickListener on the green confirm button
 * and no listener on the grey cancel button.
 */
package unnamed;

class DownloadBrowserHandler implements CoreEventListener {

    final PlayActivityNotifyListener notifyListener;

    DownloadBrowserHandler(PlayActivityNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    @Override
    public void onEvent(int msg, int arg1, int arg2, Object data) {
        notifyListener.activity.invalidateOptionsMenu();
        new ConfirmDialog2.Builder(notifyListener.activity)
                .setTitle(R.string.download_browser_success)
                .setLeftStyle(ConfirmDialog2.ButtonStyle.GREEN)
                .setRightStyle(ConfirmDialog2.ButtonStyle.GREY)
                .setLeftText(R.string.confirm)
                .setRightText(R.string.cancel)
                .setLeftListener(new OpenInBrowserClickListener(this))
                .create().show();
    }
}
