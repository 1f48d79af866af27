package unnamed;

import fentario.h5.PKApp;

/**
 * Starts the upgrade check of the primary module once the app is ready.
 */
public class PKAppTask implements ReadyListener {
    final PKApp app;

    public PKAppTask(PKApp app) {
        this.app = app;
    }

    @Override
    public void onReady() {
        // Runs when ready and asks the primary module for its upgrade check.
        new MessageSender( PKApp.getUpgradePresenterOf( app ), 8198 ).send( null );
    }
}
