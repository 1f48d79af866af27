/*
 * Opens a search result's game for play. The clicked button's tag must hold the GameInfo set by
 * SearchResultAdapter.getView. That game is logged as stat record 14, with the id under "g" and
 * the play count under "h", then passed to PlayActivity under the "EXTRA_GAME_OBJ" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.ui.PlayActivity;

class PlayNowListener implements View.OnClickListener {

    final SearchController.SearchResultAdapter adapter;

    PlayNowListener(SearchController.SearchResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        GameInfo game = (GameInfo) v.getTag();
        StatLogs.logNonLogin(new StatRecord(14)
                .putString("g", game.getGameId())
                .putInt("h", game.getPlayCount()));

        Intent intent = new Intent(this.adapter.controller.activity, PlayActivity.class);
        intent.putExtra("EXTRA_GAME_OBJ", game);
        this.adapter.controller.activity.startActivity(intent);
    }

}
