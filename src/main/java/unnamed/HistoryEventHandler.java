/*
 * Dispatcher listener for the history screen that hands every event, with its type and arguments,
 * to a HistoryEventRunnable on the UI thread.
 */
package unnamed;

import fentario.h5.ui.HistoryGamesActivity;

public class HistoryEventHandler implements DispatchListener {

	final HistoryGamesActivity activity;

	public HistoryEventHandler(HistoryGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDispatch(Object sender, int type, Object... arguments) {
		activity.runOnUiThread(new HistoryEventRunnable(this, type, arguments));

	}
}
