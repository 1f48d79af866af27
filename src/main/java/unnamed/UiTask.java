/*
 * Runs one dispatcher message on the UI thread, chosen by its id. For 65537, when
 * PKApp.isBeforeExpiry returns true, it schedules message 2002 to the activity's request callback
 * after the delay in args[0]. Ids 131073 to 131077 call the activity's my-tab helper to request
 * user info, refresh a game's score, remove a game, reload games, or apply an updated game.
 * Unknown ids do nothing.
 */
package unnamed;

import fentario.h5.PKApp;
import fentario.h5.ui.MainActivity;

class UiTask implements Runnable {

    final MainUiDispatcher dispatcher;

    final int what;

    final Object[] args;

    UiTask(MainUiDispatcher dispatcher, int what, Object[] args) {
        this.dispatcher = dispatcher;
        this.what = what;
        this.args = args;
    }

    @Override
    public void run() {
        switch (this.what) {
            case 65537:
                if (PKApp.isBeforeExpiry()) {
                    // args[0] must be an Integer, or the cast throws; its value goes straight to
                    // sendDelayed.
                    final int delay = ((Integer) this.args[0]).intValue();
                    new MessageSender(MainActivity.getRequestCallback(this.dispatcher.activity), 2002)
                            .sendDelayed(null, delay);
                }
                break;
            case 131073:
                MainActivity.getMyTabHelper(this.dispatcher.activity).requestUserInfo();
                break;
            case 131074:
                // Cases 131074, 131075 and 131077 expect args[0] to hold the cast type, and
                // another type throws ClassCastException.
                MainActivity.getMyTabHelper(this.dispatcher.activity).refreshGameScore((String) this.args[0]);
                break;
            case 131075:
                MainActivity.getMyTabHelper(this.dispatcher.activity).onGameRemoved((String) this.args[0]);
                break;
            case 131076:
                MainActivity.getMyTabHelper(this.dispatcher.activity).requestGames();
                break;
            case 131077:
                MainActivity.getMyTabHelper(this.dispatcher.activity).onGameUpdated((GameInfo) this.args[0]);
                break;
        }
    }
}
