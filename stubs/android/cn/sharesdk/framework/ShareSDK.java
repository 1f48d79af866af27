/*
 * Stand-in for the ShareSDK social SDK (sign-in and sharing through QQ, Weibo and WeChat), which
 * is not served as a jar. It keeps one Platform object per platform name, as the app asks for them.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static Context context;
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static Context getContext() {
        return context;
    }

    public static synchronized Platform getPlatform(String name) {
        if (context == null || name == null) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
