/*
 * Receives dispatched events for a CoreApp; the switch has no cases, so every postID passes
 * without effect.
 */
package unnamed;

import fentario.h5.CoreApp;

public class CoreAppEventListener implements DispatchListener {
    final CoreApp app;

     public CoreAppEventListener( CoreApp app ) {
        this.app = app;
    }

    @Override
    public void onDispatch(Object sender, int postID, Object... params) {
        switch (postID) {
        }
    }
}
