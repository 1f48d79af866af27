/*
 * Click handler that shows a progress dialog with the clearing message, then calls
 * HistoryGamesActivity.loadHistoryFor on the owning activity.
 */
package unnamed;

import android.view.View;

import fentario.h5.ui.HistoryGamesActivity;

public class ClearHistoryClickListener implements View.OnClickListener {
	final HistoryGamesActivity activity;

	public ClearHistoryClickListener(HistoryGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showProgress(activity.getString(R.string.clearing));
		HistoryGamesActivity.loadHistoryFor(activity);
	}
}
