/*
 * Ends the splash wait on any event. It sets the timer-expired flag first and then calls proceed,
 * so proceed sees the flag already set.
 */
package unnamed;

import fentario.h5.ui.SplashActivity;

public class SplashCallback implements CoreEventListener {
    final SplashActivity activity;

    public SplashCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void onEvent(int eventCode, int arg1, int arg2, Object obj) {
        SplashActivity.setTimerExpired(this.activity, true);
        SplashActivity.proceed(this.activity);
    }
}
