package unnamed;

import fentario.h5.ui.PlayActivity;

public class PlayActivityNotifyListener implements EventListener {

    final PlayActivity activity;

    public PlayActivityNotifyListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch (eventId) {
            // Only event 83886081 is handled; it runs DownloadBrowserHandler through
            // CallbackRunner.
            case 83886081: {
                new CallbackRunner(new DownloadBrowserHandler(this), 0).execute(null);
                break;
            }
        }
    }
}
