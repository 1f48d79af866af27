/*
 * Stand-in for Crosswalk's global preferences; the hosted system WebView has none to set.
 */
package org.xwalk.core;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    /**
     * The value is dropped here; Crosswalk applies it, for example turning on remote debugging.
     */
    public static void setValue(String key, boolean value) {
    }
}
