/*
 * Stand-in for HockeySDK's crash manager listener (see CrashManager), which CoreAppTask extends:
 * it tells the SDK whether crash reports are sent without asking the user.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener
{
    public boolean shouldAutoUploadCrashes()
    {
        return false;
    }
}
