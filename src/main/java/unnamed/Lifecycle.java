/*
 * Holds the main-looper Handler that MessageSender posts through, created on first getHandler if
 * start wasn't called; stop cancels all pending deliveries but keeps the handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts and stops the main-thread message channel that MessageSender delivers through.
 */
public class Lifecycle {
    static Handler handler;

    public static synchronized void start() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized void stop() {
        MessageSender.cancelAll();
    }

    static synchronized Handler getHandler() {
        if (handler == null) {
            start();
        }
        return handler;
    }
}
