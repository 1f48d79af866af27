/*
 * Register result callback for a page client. On success it sends event 2004, with no object, to
 * the activity's loader callback; on failure it sends nothing.
 */
package unnamed;

import fentario.h5.ui.WebviewActivity;

public class WebviewDialogCallback implements RegisterHelper.RegisterCallback {
    final WebviewActivity.PageClient holder;

    public WebviewDialogCallback(WebviewActivity.PageClient pageClient) {
        this.holder = pageClient;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            MessageSender msg = new MessageSender(WebviewActivity.getLoaderCallback(this.holder.activity), 2004);
            msg.send(null);
        }
    }
}
