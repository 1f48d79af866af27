package unnamed;

/**
 * Starts the tip's slide-up animation; TipHideListener then hides the view when it ends.
 */
class ShowTipRunnable implements Runnable {

	final GameTabView gameTab;

	ShowTipRunnable(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	@Override
	public void run() {
		gameTab.tipView.startAnimation(gameTab.hideAnimation);
	}
}
