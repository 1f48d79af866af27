/*
 * Stand-in for Crosswalk's global preferences.
 */
package org.xwalk.core;

import java.util.HashMap;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    private static final HashMap<String, Boolean> values = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean value) {
        values.put(key, value);
    }

    public static synchronized boolean getValue(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
