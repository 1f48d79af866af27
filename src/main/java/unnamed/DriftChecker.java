/*
 * Compares how far the wall clock, the elapsed-realtime clock and the uptime clock have advanced
 * since start(), which must be called first.
 */
package unnamed;

import android.os.SystemClock;

public class DriftChecker {

    private long realtimeStart;
    private long uptimeStart;
    private long wallStart;

    public String lastDrift;

    public void start() {
        realtimeStart = SystemClock.elapsedRealtime();
        uptimeStart = SystemClock.uptimeMillis();
        wallStart = System.currentTimeMillis();
    }


    public boolean checkDrift() {
        long realtime = SystemClock.elapsedRealtime() - realtimeStart;
        long uptime = SystemClock.uptimeMillis() - uptimeStart;
        long wall = System.currentTimeMillis() - wallStart;
        // A gap over 5000 ms in either direction records the three spans in lastDrift, e.g.
        // "60000,60000,66000" after the wall clock jumps 6 s ahead. Only a wall clock lagging the
        // others returns true, so that example returns false.
        boolean wallDrift = wall - realtime > 5000 ||
                wall - uptime > 5000;
        boolean rtcDrift = realtime - wall > 5000 ||
                uptime - wall > 5000;
        if (wallDrift || rtcDrift) {
            lastDrift = String.format(
                    "%d,%d,%d",
                    realtime,
                    uptime,
                    wall);
        }
        return rtcDrift;
    }
}
