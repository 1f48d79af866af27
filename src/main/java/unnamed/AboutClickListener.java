/*
 * Click handler that opens AboutActivity from the given activity, then logs stat record 23 through
 * the non-login stats path.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.ui.AboutActivity;
import fentario.h5.ui.BaseActivity;

class AboutClickListener implements View.OnClickListener {

    final MyTab tab;
    final BaseActivity activity;

    AboutClickListener(MyTab tab, BaseActivity activity) {
        this.tab = tab;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
        StatLogs.logNonLogin(new StatRecord(23));
    }
}
