/*
 * Click handler on the play screen that starts the activity's speed checker and then its cheat
 * watchdog, in that order, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import fentario.h5.ui.PlayActivity;

public class PlayStopClickListener implements View.OnClickListener {
    final PlayActivity activity;

    public PlayStopClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PlayActivity.getSpeedChecker(activity).start();
        PlayActivity.getCheatWatchdog(activity).startWatch();
    }
}
