/*
 * Applies dispatcher events to the history list on the UI thread.
 */
package unnamed;

import android.text.TextUtils;

import fentario.h5.ui.HistoryGamesActivity;

class HistoryEventRunnable implements Runnable {

	final HistoryEventHandler handler;
	final int type;
	final Object[] arguments;

	HistoryEventRunnable(HistoryEventHandler handler, int type, Object[] arguments) {
		this.handler = handler;
		this.type = type;
		this.arguments = arguments;
	}

	@Override
	public void run() {
		switch (type) {
			case 131077:
				// Only 131077 is handled. With a non-empty adapter, the first row whose game id
				// equals the GameInfo argument's id is updated in place through copyFrom; other
				// rows and types are untouched.
				if (HistoryGamesActivity.getAdapter(handler.activity) == null || HistoryGamesActivity.getAdapter(handler.activity).isEmpty())
					break;
				for (int i = 0; i < HistoryGamesActivity.getAdapter(handler.activity).getCount(); i++) {
					if (TextUtils.equals(HistoryGamesActivity.getAdapter(handler.activity).getItemAt(i).getGameId(), ((GameInfo) arguments[0])
							.getGameId())) {
						HistoryGamesActivity.getAdapter(handler.activity).getItemAt(i).copyFrom((GameInfo) arguments[0]);
						break;
					}
				}
				break;
		}
	}
}
