/*
 * Posted through a MessageSender when the game tab's handler receives event 83886081: it marks the
 * tab accelerated, refreshes the banner pages so the leading accelerator page goes away, and
 * unregisters the tab's handler from that event.
 */
package unnamed;

import fentario.h5.PKApp;

class AcceleratorReadyCallback implements CoreEventListener {
	final GameTabEventHandler handler;

	AcceleratorReadyCallback(GameTabEventHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onEvent(int eventType, int event, int status, Object arg) {
		handler.gameTab.accelerated = true;
		handler.gameTab.refreshBannerIndicator();
		PKApp.getCurrent().getBrowserCoreManager().removeListener(83886081, handler.gameTab.eventHandler);
	}
}
