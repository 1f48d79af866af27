/*
 * Relays dispatcher events to the game tab: 65537 posts 2003 with its first argument, plus 2001
 * when that argument is 1; 83886081 posts an AcceleratorReadyCallback.
 */
package unnamed;

class GameTabEventHandler implements DispatchListener {
	final GameTabView gameTab;

	GameTabEventHandler(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	@Override
	public void onDispatch(Object sender, int type, Object... arguments) {
		switch (type) {
		case 65537:
			if ((Integer) arguments[0] == 1) {
				new MessageSender(gameTab, 2001).send(null);
			}
			new MessageSender(gameTab, 2003).send(null, (Integer) arguments[0], 0);
			break;
		case 83886081:
			new MessageSender(new AcceleratorReadyCallback(this), 1).send(null);
			break;
		}
	}
}
