/*
 * Handles the notification button broadcast by toggling the browser core download. A running
 * download is stopped and the paused notification is shown; otherwise the download starts and its
 * retry count is reset.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fentario.h5.PKApp;

class DownloadReceiver extends BroadcastReceiver {
    final  BrowserCoreManager manager;
    DownloadReceiver(BrowserCoreManager manager){
        this.manager =manager;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger2.logInfo("BrowserCoreManager", "fentario.h5.browser.download");
        // The running check and the start and stop calls go to the app-wide manager, while the
        // manager passed to the constructor draws the paused notification.
        if (PKApp.getCurrent().getBrowserCoreManager().isDownloading()) {
            PKApp.getCurrent().getBrowserCoreManager().stopDownload();
            manager.showPausedNotification(context, notificationManager, context.getString(R.string.browser_download));
        } else {
            PKApp.getCurrent().getBrowserCoreManager().startDownload();
            PKApp.getCurrent().getBrowserCoreManager().resetRetryCount();
        }
    }
}
