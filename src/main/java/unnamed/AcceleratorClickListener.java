/*
 * Click handler that asks the given BrowserCoreManager to start the browser core download,
 * whichever view was clicked.
 */
package unnamed;

import android.view.View;

import fentario.h5.ui.PlayActivity;

public class AcceleratorClickListener implements View.OnClickListener {
    final PlayActivity activity;
    final BrowserCoreManager accelerator;

    public AcceleratorClickListener(PlayActivity activity, BrowserCoreManager accelerator) {
        this.activity = activity;
        this.accelerator = accelerator;
    }

    @Override
    public void onClick(View v) {
        this.accelerator.startDownload();
    }
}
