/*
 * Gives DownloadBrowserHandler access to the play activity through its activity field, which that
 * handler and OpenInBrowserClickListener read.
 */
package unnamed;

import fentario.h5.ui.PlayActivity;

public class PlayActivityNotifyListener implements DispatchListener {

    final PlayActivity activity;

    public PlayActivityNotifyListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDispatch(Object sender, int eventId, Object... args) {
        switch (eventId) {
            // Only event 83886081 is handled; it runs DownloadBrowserHandler through
            // MessageSender.
            case 83886081: {
                // Message code 0 is passed, but DownloadBrowserHandler does not read its
                // arguments.
                new MessageSender(new DownloadBrowserHandler(this), 0).send(null);
                break;
            }
        }
    }
}
