package unnamed;

/**
 * Posted 50 ms after a pull up (GameTabView.onPullUpToRefresh); it only calls the list's
 * onRefreshComplete().
 */
class RefreshRunnable implements Runnable {
	final GameTabView gameTab;

	RefreshRunnable(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	@Override
	public void run() {
		gameTab.gameListView.onRefreshComplete();
	}
}
