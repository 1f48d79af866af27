/*
 * Restarts the play screen by launching a fresh PlayActivity for the same game, with the
 * accelerator toast flag set, and then finishing the current one.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.ui.PlayActivity;

public class RestartClickListener implements View.OnClickListener {
    final PlayActivity activity;

    public RestartClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent reloadIntent = new Intent(this.activity, PlayActivity.class);
        reloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reloadIntent.putExtra("EXTRA_GAME_OBJ", PlayActivity.getGame(this.activity));
        reloadIntent.putExtra("EXTRA_SHOW_ACCELERATOR_TOAST", true);
        this.activity.startActivity(reloadIntent);
        // Finishing comes after startActivity, so the new launch is requested while this activity
        // still exists.
        this.activity.finish();
    }
}
