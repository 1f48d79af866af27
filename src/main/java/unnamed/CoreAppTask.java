package unnamed;

import fentario.h5.CoreApp;

/**
 * Tied to a CoreApp and always reports itself enabled.
 */
public class CoreAppTask extends LoginListener {
    final CoreApp app;

    public CoreAppTask(CoreApp app) {
        this.app = app;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
