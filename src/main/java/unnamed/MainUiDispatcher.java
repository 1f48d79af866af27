/*
 * Takes dispatcher messages from whatever thread sends them and runs each on the activity's UI
 * thread, wrapping the id and arguments in a UiTask.
 */
package unnamed;

import fentario.h5.ui.MainActivity;

public class MainUiDispatcher implements DispatchListener {

    final MainActivity activity;

    public MainUiDispatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDispatch(Object sender, int messageId, Object... args) {
        activity.runOnUiThread(new UiTask(MainUiDispatcher.this, messageId, args));
    }
}
