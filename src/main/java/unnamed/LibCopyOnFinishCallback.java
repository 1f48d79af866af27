/*
 * Delayed action, scheduled after a successful extraction, that copies the workaround library to
 * the SD card path. It overwrites any existing file there and ignores the copy result.
 */
package unnamed;

import java.io.File;

class LibCopyOnFinishCallback implements CoreEventListener {
    final  BrowserCoreManager manager;
    final  File workaroundFile ;
    final  File sdCardFile ;
    LibCopyOnFinishCallback(BrowserCoreManager manager,File workaroundFile, File sdCardFile){
        this.manager =manager ;
        this.workaroundFile = workaroundFile ;
        this.sdCardFile = sdCardFile ;
    }
    @Override
    public void onEvent(int event, int arg1, int arg2, Object obj) {
        CacheFiles.copyFile(workaroundFile,sdCardFile ) ;
    }
}
