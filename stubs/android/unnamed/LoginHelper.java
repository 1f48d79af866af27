/*
 * Stand-in for the crash-report SDK, which the app registers under its obfuscated name with the
 * "hockey_key" from c.json and a LoginListener. It reports nothing.
 */
package unnamed;

import android.content.Context;

public class LoginHelper
{
    public static void init(Context context, String key, LoginListener listener)
    {
    }
}
