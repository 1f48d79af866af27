/*
 * Right-button handler for the download prompt that BannerClickListener shows; a click only calls
 * startDownload on the manager it was built with.
 */
package unnamed;

import android.view.View;

class AcceleratorDialogListener implements View.OnClickListener {
	final BannerClickListener clickHandler;
	final BrowserCoreManager accelerator;

	AcceleratorDialogListener(BannerClickListener clickHandler, BrowserCoreManager accelerator) {
		this.clickHandler = clickHandler;
		this.accelerator = accelerator;
	}

	@Override
	public void onClick(View v) {
		accelerator.startDownload();
	}
}
