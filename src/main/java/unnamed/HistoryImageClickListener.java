/*
 * Opens the game behind a recent-history icon in PlayActivity and logs record 16 with its id and
 * play count.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.ui.PlayActivity;

class HistoryImageClickListener implements View.OnClickListener {

    final MyTab tab;

    HistoryImageClickListener(MyTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        // MyTab.refreshHistory stores the game as the tag and clears it for empty slots, so a null
        // tag means there is no game and the click does nothing.
        GameInfo game = (GameInfo) view.getTag();
        if (null != game) {
            StatLogs.logNonLogin(
                        new StatRecord(16)
                            .putString("g", game.getGameId())
                            .putInt("h", game.getPlayCount())
                );
            Intent intent = new Intent(tab.activity, PlayActivity.class);
            intent.putExtra("EXTRA_GAME_OBJ", game);
            intent.putExtra("EXTRA_CHECK_UPDATE", true);
            tab.activity.startActivity(intent);
        }
    }
}
