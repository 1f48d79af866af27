/*
 * Reacts to login results: a failed login does nothing, while a successful one pauses every module
 * with the forceLogin flag and then sets the app's foreground state from it.
 */
package unnamed;

import fentario.h5.CoreApp;

/**
 * Workflow for user login.
 */
public class CoreAppSettingsListener implements AccountLoginManager.LoginListener {
    final CoreApp app;

    public CoreAppSettingsListener( CoreApp app ) {
        this.app = app;
    }

    @Override
    public void onLoginError( int errorCode ) {
    }

    @Override
    public void onLoginSuccess( boolean isNewUser, boolean forceLogin ) {
        for ( int i = 0; i < CoreApp.getModules( app ).length; i++ ) {
            CoreApp.getModules( app )[ i ].onPause( forceLogin );
        }
        app.setForeground( forceLogin );
    }
}
