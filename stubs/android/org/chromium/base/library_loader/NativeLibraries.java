/*
 * Stand-in for Crosswalk's list of native libraries: the browser core's one library.
 */
package org.chromium.base.library_loader;

public class NativeLibraries {
    public static final String[] LIBRARIES = {"xwalkcore"};
}
