/*
 * Runs the client upgrade flow as message-driven steps. Message 8198 starts a server config
 * request whose callback posts the result back as message 8192. A result that is forced or not
 * previously ignored fires event 33554433, and showUpgradeDialog later presents the stored result
 * once as an optional or forced dialog, handing ConfirmDialog this presenter and message codes
 * handled by onEvent. The ignored version persists in shared preferences, so it stays suppressed
 * across launches unless its status is forced.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import fentario.h5.PKApp;

/**
 * Page handler that performs client upgrade flow.
 */
public class UpgradePresenter extends AbstractCoreManager implements PageEventHandler, CoreEventListener {
    /**
     * Set by message 8192 and cleared by showUpgradeDialog, so each received result is shown at
     * most once.
     */
    private ServerConfig.VersionInfo pendingUpgrade = null;

    /**
     * Any failure while parsing the URL or starting the viewer is swallowed, leaving the app
     * running as before.
     */
    private void openUrl( String url ) {
        try {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            PKApp.getCurrent().startActivity( intent );
        } catch ( Exception e ) {
        }
    }

    @Override
    public int getModuleId() {
        return 33554432;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause( boolean killOpLimitHit ) {
    }

    public void onActivityStopped( int activityCount ) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onEvent( final int what, int arg1, int arg2, Object msgContent) {
        switch ( what ) {
            case 8192:
                if ( msgContent != null && msgContent instanceof ServerConfig.VersionInfo) {
                    // The result is stored even when no event fires, so showUpgradeDialog can
                    // still present it.
                    pendingUpgrade = ( ServerConfig.VersionInfo ) msgContent;
                    String ignoredVersion = SharedPrefs.getString( PKApp.getCurrent(), "_UpgradeModule_ig_v", "" );
                    if ( 2 == pendingUpgrade.getStatus() || ( !ignoredVersion.equals( pendingUpgrade.getVersion() ) ) ) {
                        //forced upgrades are always announced, others only if this version was not ignored
                        fireEvent( 33554433 );
                    }
                }
                break;
            case 8193:
                StatLogs.logNonLogin( new StatRecord( 40 ) );
                // The content must be a VersionInfo; any other type makes the cast throw.
                openUrl( ( ( ServerConfig.VersionInfo ) msgContent).getUrl() );
                break;
            case 8194:
                StatLogs.logNonLogin( new StatRecord( 40 ) );
                ServerConfig.VersionInfo upgrade =  ( ServerConfig.VersionInfo ) msgContent;
                // Sends the user to the home screen, opens the update URL, then kills the app.
                Intent intent = new Intent( Intent.ACTION_MAIN );
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                intent.addCategory( Intent.CATEGORY_HOME );
                PKApp.getCurrent().startActivity( intent );

                openUrl( upgrade.getUrl() );
                PKApp.getCurrent().killApp();
                break;
            case 8195:
                // Same exit sequence as 8194, but without opening any URL.
                StatLogs.logNonLogin( new StatRecord( 42 ) );
                intent = new Intent( Intent.ACTION_MAIN );
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                intent.addCategory( Intent.CATEGORY_HOME );
                PKApp.getCurrent().startActivity(intent );
                PKApp.getCurrent().killApp();
                break;
            case 8196:
                StatLogs.logNonLogin( new StatRecord( 41 ) );
                upgrade = ( ServerConfig.VersionInfo ) msgContent;
                // Remembers this version as ignored, so message 8192 for it fires no event unless
                // its status is 2.
                SharedPrefs.putString( PKApp.getCurrent(), "_UpgradeModule_ig_v", upgrade.getVersion() );
                break;
            case 8198:
                // Message 8198 starts the cycle; the request's callback answers with message 8192.
                checkUpgrade();
                break;
        }
    }
    synchronized public void showUpgradeDialog( Activity activity ) {
        if ( pendingUpgrade != null ) {
            // Status 1 offers update, later and ignore; status 2 offers only update and exit, so a
            // forced upgrade has no ignore choice. Any other status shows nothing but still clears
            // the pending result.
            switch (pendingUpgrade.getStatus()) {
                case 1:
                    ConfirmDialog confirm = new ConfirmDialog( this, 8193, 8197, 8196, 0, pendingUpgrade);
                    confirm.showDialog( activity, activity.getText( R.string.new_version ).toString(), pendingUpgrade.getDescription(), activity.getText( R.string.update ).toString(), activity.getText( R.string.later ).toString(), activity.getText( R.string.ignore ).toString(), false);
                    break;
                case 2:
                    confirm = new ConfirmDialog( this, 8194, 8195, 0, 0, pendingUpgrade);
                    confirm.showDialog( activity, activity.getText( R.string.new_version ).toString(), pendingUpgrade.getDescription(), activity.getText( R.string.update ).toString(), activity.getText( R.string.exit ).toString(), null, false);
                    break;
            }
            pendingUpgrade = null;
        }
    }

    protected void checkUpgrade() {
        ServerConfig.getInstance().requestConfigs( new UpgradeCheckCallback( this ) );
    }
}
