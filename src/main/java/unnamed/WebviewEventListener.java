/*
 * Listens for dispatched event 196609, which carries a network type in args[0]. When that type is
 * present and not NOTHING, it forwards the type to the activity's loader callback as event 2005.
 * Other events, and null or NOTHING types, are ignored.
 */
package unnamed;

import fentario.h5.ui.WebviewActivity;

public class WebviewEventListener implements DispatchListener {
    final WebviewActivity activity;

    public WebviewEventListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDispatch(Object source, int eventCode, Object... args) {
        if (eventCode == 196609) {
            NetworkUtils.NetworkType networkType = (NetworkUtils.NetworkType) args[0];
            if (networkType != null && networkType != NetworkUtils.NetworkType.NOTHING) {
                MessageSender msg = new MessageSender(WebviewActivity.getLoaderCallback(this.activity), 2005);
                msg.send(networkType);
            }
        }
    }
}
