package unnamed;

import android.view.View;

/**
 * Left-button handler of the network advice dialog; it opens system settings through the tab.
 */
class SettingsClickListener implements View.OnClickListener {
	final GameTabView gameTab;

	SettingsClickListener(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	@Override
	public void onClick(View view) {
		gameTab.openSettings();
	}
}
