/*
 * Reacts to the main activity's progress messages. 2001 shows a loading dialog and 2003 hides it.
 * 2002 cancels both of those, hides the progress, opens the hero page when success is nonzero,
 * then registers the activity's message listener for dispatcher event 65537. Other codes are
 * ignored.
 */
package unnamed;

import fentario.h5.CoreApp;
import fentario.h5.ui.MainActivity;

public class MainMessageCallback implements CoreEventListener {

    final MainActivity activity;

    public MainMessageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int requestCode, int success, int operationCode, Object data) {
        switch (requestCode) {
            case 2001:
                this.activity.showProgress(this.activity.getString(R.string.loading_text));
                return;
            case 2002:
                // Cancelling 2001 and 2003 first keeps a still-pending show or hide from running
                // after 2002 has settled the progress state.
                MessageSender.cancel(MainActivity.getRequestCallback(this.activity), 2001);
                MessageSender.cancel(MainActivity.getRequestCallback(this.activity), 2003);
                this.activity.dismissProgress();
                if (success != 0) {
                    MainActivity.openHeroPageFor(this.activity);
                }
                CoreApp.getInstance().getDispatcher().addListener(65537,
                        MainActivity.getMessageListener(this.activity));
                return;
            case 2003:
                this.activity.dismissProgress();
                return;
            default:
                return;
        }
    }
}
