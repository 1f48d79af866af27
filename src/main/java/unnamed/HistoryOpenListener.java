/*
 * Clicking the history title logs record 15 and then opens HistoryGamesActivity from the stored
 * activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.ui.BaseActivity;
import fentario.h5.ui.HistoryGamesActivity;

class HistoryOpenListener implements View.OnClickListener {

    final MyTab tab;
    final BaseActivity activity;

    HistoryOpenListener(MyTab tab, BaseActivity activity) {
        this.tab = tab;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatLogs.logNonLogin(new StatRecord(15));
        Intent intent = new Intent(activity, HistoryGamesActivity.class);
        activity.startActivity(intent);
    }
}
