/*
 * Handles a failed clear request reported through HistoryGamesCallback: hides the history
 * activity's progress indicator and shows a failure toast, ignoring every event argument.
 */
package unnamed;

class ClearFailCallback implements CoreEventListener {

    final HistoryGamesCallback owner;

    ClearFailCallback(HistoryGamesCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(int requestCode, int success, int operationCode, Object data) {
        this.owner.activity.dismissProgress();
        ToastUtils.showToast(this.owner.activity.getBaseContext(), R.string.clear_fail);
    }

}
