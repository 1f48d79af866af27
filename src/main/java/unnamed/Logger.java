/*
 * Writes log lines under the image loader's tag through android.util.Log; one switch silences
 * everything, and debug output needs its own switch as well.
 */
package unnamed;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Provides application's log messages
 */
public final class Logger {
    /**
     * Both flags are volatile, so a change made on any thread is seen by later log calls.
     */
    private static volatile boolean debugEnabled = false;
    private static volatile boolean loggingEnabled = true;

    private static void log(int priority, Throwable ex, String message, Object... args) {
        if (!loggingEnabled) {
            return;
        }
        // Formatting runs only when arguments are given, so a bare message containing a % sign is
        // printed as is.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        // With an exception, a null message falls back to the exception's own message, and the
        // stack trace is appended on a new line.
        if (ex != null) {
            if (message == null) {
                message = ex.getMessage();
            }
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(ex));
        }
        Log.println(priority, ImageLoader.TAG, message);
    }

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void logException(Throwable ex) {
        log(Log.ERROR, ex, null);
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        Logger.loggingEnabled = loggingEnabled;
    }

}
