/*
 * Initializes the app off the calling thread: sets up cache directories, restarts modules and the
 * dispatcher, loads prepacked images on first run, starts everything when the configuration is
 * valid, and always broadcasts state 2 at the end.
 */
package unnamed;

import fentario.h5.CoreApp;

/**
 * Application initialization thread.
 */
class InitTask implements Runnable {
    final AppInitializer owner;

    InitTask( AppInitializer owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CacheDirectories.init( CoreApp.instance );
        // A valid configuration keys the cache directories to the user id; otherwise id 0 is used.
        if (AppConfigs.isConfigValid()) {
            CacheFiles.createCacheDirs( CacheDirectories.getInstance().getCachePath(), AppConfigs.getUserId() );
        } else {
            CacheFiles.createCacheDirs( CacheDirectories.getInstance().getCachePath(), 0 );
        }

        // Modules restart before the dispatcher.
        for ( int i = 0; i < CoreApp.getModules( owner.app ).length; i++ ) {
            CoreApp.getModules( owner.app )[ i ].onRestart();
        }
        CoreApp.getAppDispatcher( owner.app ).onRestart();

        // The flag is cleared before loading, so prepacked images load only on the first run, even
        // if loading then fails.
        if( SharedPrefs.getBoolean( CoreApp.instance, "core_app_fo", true ) ) {
            SharedPrefs.put( CoreApp.instance, "core_app_fo", false );
            PrepackedImageLoader imageLoader = new PrepackedImageLoader( CoreApp.instance );
            imageLoader.loadPrepackedImages();
        }

        if (AppConfigs.isConfigValid()) {
            for ( int i = 0; i < CoreApp.getModules( owner.app ).length; i++ ) {
                CoreApp.getModules( owner.app )[ i ].onStart();
            }
            CoreApp.getAppDispatcher( owner.app ).onStart();
            owner.app.onAppResume();
        }

        owner.app.broadcastState( (byte) 2 );
    }
}
