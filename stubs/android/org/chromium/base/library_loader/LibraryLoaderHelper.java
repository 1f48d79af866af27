/*
 * Stand-in for Crosswalk's library locations: the app's own library folder and a copy on the
 * external storage, each holding lib<name>.so.
 */
package org.chromium.base.library_loader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LibraryLoaderHelper {
    public static File getWorkaroundLibDir(Context context) {
        return context.getDir("lib", Context.MODE_PRIVATE);
    }

    public static File getWorkaroundLibFile(Context context, String library) {
        return new File(getWorkaroundLibDir(context), "lib" + library + ".so");
    }

    public static File getSDCardLibFile(Context context, String library) {
        File dir = new File(Environment.getExternalStorageDirectory(), "leyou/.lib");
        dir.mkdirs();
        return new File(dir, "lib" + library + ".so");
    }
}
