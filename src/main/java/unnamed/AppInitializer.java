package unnamed;

import fentario.h5.CoreApp;

/**
* Runs {@link InitTask} on a new thread when done.
*/
public class AppInitializer implements ServerConfig.DoneCallback {
    final CoreApp app;

    public AppInitializer(CoreApp app) {
        this.app = app;
    }

    @Override
    public void onDone() {
        // Each call starts a new thread, so repeated callbacks run InitTask again.
        new Thread( new InitTask( this ) ).start();
    }
}
