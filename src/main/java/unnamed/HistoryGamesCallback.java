/*
 * Routes a request's outcome to the history activity. The data overload posts
 * ClearSuccessCallback, which hides progress and reloads the list. The status overload posts
 * ClearFailCallback, which hides progress and shows a toast. Each goes through a MessageSender
 * with code 0 and a null payload.
 */
package unnamed;

import fentario.h5.ui.HistoryGamesActivity;

public class HistoryGamesCallback implements ResultCallback {

    final HistoryGamesActivity activity;

    public HistoryGamesCallback(HistoryGamesActivity holder) {
        this.activity = holder;
    }

    @Override
    public void onResult(int requestId, int callbackCode, Object data, BaseRequest request) {
        new MessageSender(new ClearSuccessCallback(HistoryGamesCallback.this), 0).send(null);
    }

    @Override
    public void onResult(int requestId, int callbackCode, int status, BaseRequest request) {
        new MessageSender(new ClearFailCallback(HistoryGamesCallback.this), 0).send(null);
    }

}
