package unnamed;

import fentario.h5.CoreApp;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Tied to a CoreApp and always has crash reports sent.
 */
public class CoreAppTask extends CrashManagerListener {
    final CoreApp app;

    public CoreAppTask(CoreApp app) {
        this.app = app;
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }
}
