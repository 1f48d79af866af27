/*
 * Hands the "clientid" string extra of each received broadcast to the app's store module through
 * saveToken, passing null when the extra is absent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fentario.h5.CoreApp;

/**
 * Takes the client id that the push SDK hands the app and keeps it as the device token.
 */
public class PushTokenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CoreApp.getInstance().getStoreModule().saveToken(intent.getStringExtra("clientid"));
    }
}
