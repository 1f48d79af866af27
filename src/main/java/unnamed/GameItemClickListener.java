/*
 * Opens the tapped favourite in PlayActivity, logging record 17 with the game's id and play count
 * first.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import fentario.h5.ui.PlayActivity;

class GameItemClickListener implements AdapterView.OnItemClickListener {

    final MyTab tab;

    GameItemClickListener(MyTab tab) {
        this.tab = tab;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View planeView, int position, long id) {
        // The list has a header row, so the adapter index is the list position minus the header
        // count; with one header, position 1 maps to game 0.
        AchievementGame item = tab.adapter.getGame(position - tab.listView.getHeaderViewsCount());
        if (item != null) {
            StatRecord statRecord =
                    new StatRecord(17)
                            .putString("g", item.getGameId())
                            .putInt("h", item.getPlayCount());
            StatLogs.logNonLogin(statRecord);

            Intent intent = new Intent(tab.activity, PlayActivity.class);
            intent.putExtra("EXTRA_GAME_OBJ", item);
            // Makes PlayEventHandler send 2012 once the start page loads, and that message checks
            // for an update when on Wi-Fi.
            intent.putExtra("EXTRA_CHECK_UPDATE", true);
            tab.activity.startActivity(intent);
        }
    }

}
