/*
 * Right-button handler for the accelerator prompt built in AcceleratorCheckListener; a click
 * starts the download on the manager captured when the dialog was built.
 */
package unnamed;

import android.view.View;

class AcceleratorDownloadListener implements View.OnClickListener {
    final AcceleratorCheckListener owner;
    final BrowserCoreManager accelerator;

    AcceleratorDownloadListener(AcceleratorCheckListener checkListener, BrowserCoreManager accelerator) {
        this.owner = checkListener;
        this.accelerator = accelerator;
    }

    @Override
    public void onClick(View v) {
        this.accelerator.startDownload();
    }
}
