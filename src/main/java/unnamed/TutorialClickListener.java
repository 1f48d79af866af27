/*
 * Handles the two ways out of the tutorial. The last page's button logs stat record 4 and finishes
 * the tutorial through the activity. The escape link saves tutorial version 2, opens MainActivity
 * in a new task and finishes. Views with other ids are ignored.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.PKApp;
import fentario.h5.ui.MainActivity;
import fentario.h5.ui.TutorialActivity;

public class TutorialClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    public TutorialClickListener(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_tutorial_button) {
            StatRecord record = new StatRecord(4);
            StatLogs.logNonLogin(record);
            TutorialActivity.finishTutorial(this.activity);
        } else if (view.getId() == R.id.item_escape) {
            PKApp app = PKApp.getCurrent();
            String escaper = "LAST_TUTORIAL_VERSION";
            int TUTORIAL_VERSION = 2;
            // The version is saved before MainActivity starts and this activity finishes.
            SharedPrefs.put(app, escaper, TUTORIAL_VERSION);
            Intent intent = new Intent(this.activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
