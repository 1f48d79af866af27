package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Crash reporting under the app key from c.json: while the listener is enabled, an uncaught
 * exception is written to files/crash/ before the process ends.
 */
public class LoginHelper
{
    public static void init(Context context, String key, final LoginListener listener)
    {
        if (CoreUtil.isNullOrEmpty(key))
        {
            return;
        }
        final File dir = new File(context.getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final String appKey = key;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                if (listener.isEnabled())
                {
                    try
                    {
                        dir.mkdirs();
                        FileWriter writer = new FileWriter(new File(dir, appKey + "-" + System.currentTimeMillis() + ".log"));
                        writer.write(Log.getStackTraceString(ex));
                        writer.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                if (previous != null)
                {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
