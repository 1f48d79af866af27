/*
 * Stand-in for HockeySDK's crash manager, which the app registers with the "hockey_key" from
 * c.json and a CrashManagerListener. It reports nothing. (The served SDK refuses the app's
 * empty key at start: an app id must be 32 hex digits.)
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager
{
    /**
     * Does nothing here, while HockeySDK's register looks for crash reports to send.
     */
    public static void register(Context context, String appIdentifier, CrashManagerListener listener)
    {
    }
}
