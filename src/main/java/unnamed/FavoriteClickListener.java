/*
 * Toggles a game's favorite state when its icon is clicked in the history list. The clicked view's
 * tag holds the AchievementGame and its selected flag holds the current state. Each click flips
 * that flag, updates the activity's shared set of favorite ids, and tells the main module to
 * favour or unfavour the game. Only adding shows a toast and logs a stat record.
 */
package unnamed;

import android.view.View;

import java.util.HashSet;

import fentario.h5.CoreApp;
import fentario.h5.ui.HistoryGamesActivity;

public class FavoriteClickListener implements View.OnClickListener {

    final HistoryGamesActivity.HistoryAdapter holder;

    public FavoriteClickListener(HistoryGamesActivity.HistoryAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The adapter must have tagged the view with an AchievementGame, or this cast throws.
        AchievementGame gameObj = (AchievementGame) v.getTag();
        String gameId = gameObj.getGameId();
        if (v.isSelected()) {
            v.setSelected(false);
            // The shared id set stays null until the first favorite is added, so removal is
            // skipped in that case.
            if (HistoryGamesActivity.getFavoriteIds(this.holder.activity) != null) {
                HistoryGamesActivity.getFavoriteIds(this.holder.activity).remove(gameId);
            }
            CoreApp.getInstance().getMainModule().unfavourGame(gameObj.getGameId());
        } else {
            v.setSelected(true);

            // Create the shared set lazily on the first add.
            if (HistoryGamesActivity.getFavoriteIds(this.holder.activity) == null) {
                HistoryGamesActivity.setFavoriteIds(this.holder.activity, new HashSet());
            }
            HistoryGamesActivity.getFavoriteIds(this.holder.activity).add(gameId);
            CoreApp.getInstance().getMainModule().favourGame(gameObj.getGameId());
            ToastUtils.showToast(this.holder.activity, R.string.succeeded_to_add_fav);
            // Stat record 21 carries the game id under "g" and its play count under "h".
            StatLogs.logNonLogin(new StatRecord(21)
                    .putString("g", gameObj.getGameId())
                    .putInt("h", gameObj.getPlayCount()));
        }

    }

}
