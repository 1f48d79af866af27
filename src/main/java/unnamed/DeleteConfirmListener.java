/*
 * Runs after the user confirms deleting a favourite: it drops the game from the tab's list and
 * shows the empty view if nothing is left. It then unfavours the game in the main module and logs
 * record 19 with its id.
 */
package unnamed;

import android.view.View;

import fentario.h5.CoreApp;

class DeleteConfirmListener implements View.OnClickListener {

    final MyTabGameActionListener actionListener;
    final GameInfo game;

    DeleteConfirmListener(MyTabGameActionListener actionListener, GameInfo game) {
        this.actionListener = actionListener;
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        actionListener.tab.adapter.removeGame(game.getGameId());
        if (actionListener.tab.adapter.isEmpty()) {
            actionListener.tab.showEmptyView();
        }
        CoreApp.getInstance().getMainModule().unfavourGame(game.getGameId());
        StatLogs.logNonLogin(
                new StatRecord(19)
                        .putString("g", game.getGameId())
        );
    }
}
