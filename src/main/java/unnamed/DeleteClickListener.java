/*
 * Swipe-menu delete handler: closes the menu, then hands the button's tagged game to the adapter's
 * item listener when one is set.
 */
package unnamed;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final FavorGameAdapter gameList;

	DeleteClickListener(FavorGameAdapter gameList) {
		this.gameList = gameList;
	}

	@Override
	public void onClick(View v) {
		gameList.closeMenu();
		if (gameList.itemListener != null) {
			gameList.itemListener.onDeleteClick((GameInfo) v.getTag());
		}
	}
}
