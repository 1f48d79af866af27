/*
 * Reacts to the accelerator switch on the user profile screen by enabling or disabling the browser
 * core through the app's BrowserCoreManager. Turning it on while the core library is present
 * enables it. Turning it on without the library flips the switch back off, then shows either a
 * downloading toast or a dialog whose right button starts the download.
 */
package unnamed;

import android.widget.CompoundButton;

import fentario.h5.PKApp;
import fentario.h5.ui.UserProfileActivity;

public class AcceleratorCheckListener implements CompoundButton.OnCheckedChangeListener {
    final UserProfileActivity activity;

    public AcceleratorCheckListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked-change events from any other button are ignored.
        if (buttonView.getId() == R.id.open_accelerator) {
            BrowserCoreManager accelerator = PKApp.getCurrent().getBrowserCoreManager();
            if (isChecked) {
                boolean hasCoreFiles = accelerator.hasCoreLibrary();
                if (hasCoreFiles) { // has download accelerator component
                    accelerator.markCoreEnabled();
                } else {
                    // component missing: offer to download it
                    buttonView.setChecked(false);
                    // setChecked(false) just above fires this listener again with isChecked false,
                    // so markCoreDisabled has already run by the time the toast or dialog appears.
                    boolean isDownloading = accelerator.isDownloading();
                    if (isDownloading) {
                        // A download already in progress only gets a toast, so no second download
                        // is started from here.
                        ToastUtils.showToast(this.activity, this.activity.getText(R.string.downloading));
                    } else {
                        // Only the right button gets a listener here, and it starts the download.
                        new ConfirmDialog2.Builder(this.activity)
                                .setTitle(R.string.dowload_accelerator_hit)
                                .setLeftStyle(ConfirmDialog2.ButtonStyle.GREY)
                                .setRightStyle(ConfirmDialog2.ButtonStyle.GREEN)
                                .setLeftText(R.string.next_time)
                                .setRightText(R.string.get_accelerator)
                                .setRightListener(
                                        new AcceleratorDownloadListener(this, accelerator))
                                .create().show();
                    }
                }
            } else {
                accelerator.markCoreDisabled();
            }
        }
    }
}
