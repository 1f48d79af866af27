/*
 * Shared click handler for both halves of GameListAdapter rows. It forwards the GameInfo stored in
 * the clicked view's tag to the adapter's listener when one is set.
 */
package unnamed;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final GameListAdapter adapter;

    ItemClickListener(GameListAdapter gameListAdapter) {
        this.adapter = gameListAdapter;
    }

    @Override
    public void onClick(View view) {
        GameInfo gameInfo = (GameInfo) view.getTag();
        if (this.adapter.listener != null) {
            this.adapter.listener.onItemClick(gameInfo);
        }
    }
}
