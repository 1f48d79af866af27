/*
 * Handles a successful clear request reported through HistoryGamesCallback: hides the history
 * activity's progress indicator, then asks HistoryGamesActivity to reload that activity; all event
 * arguments are ignored.
 */
package unnamed;

import fentario.h5.ui.HistoryGamesActivity;

class ClearSuccessCallback implements CoreEventListener {

    final HistoryGamesCallback owner;

    ClearSuccessCallback(HistoryGamesCallback holder) {
        this.owner = holder;
    }

    @Override
    public void onEvent(int requestCode, int success, int operationCode, Object data) {
        this.owner.activity.dismissProgress();
        HistoryGamesActivity.reloadFor(this.owner.activity);
    }

}
