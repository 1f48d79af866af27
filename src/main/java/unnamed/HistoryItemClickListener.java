/*
 * Opens the tapped history game in PlayActivity, logs statistic 20 with its id and play count, and
 * asks for an update check.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import fentario.h5.ui.HistoryGamesActivity;
import fentario.h5.ui.PlayActivity;

public class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	final HistoryGamesActivity activity;
	public HistoryItemClickListener(HistoryGamesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position counts header rows, so the header count is subtracted; e.g. with one
		// header, position 3 is adapter item 2.
		AchievementGame game = HistoryGamesActivity.getAdapter(activity).getItemAt(position - HistoryGamesActivity
				.getListView(activity).getHeaderViewsCount());
      	StatLogs.logNonLogin(new StatRecord(20)
				.putString("g", game.getGameId())
				.putInt("h", game.getPlayCount()));
      	Intent intent = new Intent(activity, PlayActivity.class);
		intent.putExtra("EXTRA_GAME_OBJ", game);
		intent.putExtra("EXTRA_CHECK_UPDATE", true);
		// Started for result with request code 1, so the outcome returns to HistoryGamesActivity's
		// onActivityResult.
		activity.startActivityForResult(intent, 1);
	}
}
