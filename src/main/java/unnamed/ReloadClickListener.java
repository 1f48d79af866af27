/*
 * Click handler that re-applies the play screen's browser settings through
 * PlayActivity.refreshBrowserSetting, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import fentario.h5.ui.PlayActivity;

public class ReloadClickListener implements View.OnClickListener {
    final PlayActivity activity;

    public ReloadClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PlayActivity.refreshBrowserSetting(this.activity);
    }
}
