package unnamed;

import android.view.View;

/**
 * Swipe-menu share handler: passes the button's tagged game to the adapter's item listener and,
 * unlike delete, does not close the menu.
 */
class ShareClickListener implements View.OnClickListener {
	final FavorGameAdapter gameList;

	ShareClickListener(FavorGameAdapter gameList) {
		this.gameList = gameList;
	}

	@Override
	public void onClick(View v) {
		if (gameList.itemListener != null) {
			gameList.itemListener.onShareClick((GameInfo) v.getTag());
		}
	}
}
