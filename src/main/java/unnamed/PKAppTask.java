package unnamed;

import fentario.h5.PKApp;

/**
 * Pauses the primary module of the app.
 */
public class PKAppTask implements ReadyListener {
    final PKApp app;

    public PKAppTask(PKApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Runs when ready and pauses the primary module of app.
        PKApp.getPrimaryModule( app ).onAppPause();
    }
}
