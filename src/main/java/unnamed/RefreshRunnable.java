package unnamed;

/**
 * Posted 50 ms after GameTabView.b(); it only calls the list's onRefreshComplete().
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
