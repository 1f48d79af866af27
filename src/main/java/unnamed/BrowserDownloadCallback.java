/*
 * Turns download task events into manager state changes and notifications. Each progress report
 * updates the byte counts and a whole-number percentage, and the progress notification is redrawn
 * only when that percentage changes. Success clears the task, enables the core and posts a
 * notification that opens the splash screen. Failure either schedules a retry three seconds later
 * or, when offline or after 20 retries, marks the download stopped and shows a paused
 * notification.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fentario.h5.CoreApp;
import fentario.h5.ui.SplashActivity;

class BrowserDownloadCallback implements BrowserCoreManager.DownloadCallback {
    final  BrowserCoreManager manager;
    private NotificationManager notificationManager;
    /**
     * The last whole percentage shown, compared in onProgress to avoid redrawing for every chunk.
     */
    private int progress;
    private int total;
    private int downloaded;
    BrowserDownloadCallback(BrowserCoreManager manager){
        this.manager =manager ;
        notificationManager = (NotificationManager) CoreApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
    @Override
    public void onFinished() {
        // Clearing the task first lets a later startDownload create a new one.
        manager.downloadTask = null;
        manager.downloading = false;
        MessageSender.cancel(manager, 1);
        manager.fireEvent(83886081, new Object[0]);//下载成功
        manager.markCoreEnabled();
        Intent notificationIntent = new Intent(CoreApp.getInstance(), SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 2 with FLAG_ONE_SHOT gives a launcher-style intent that can be used only
        // once.
        PendingIntent intent = PendingIntent.getActivity(CoreApp.getInstance(), 2, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(2,
                NotificationHelper.buildNotification(CoreApp.getInstance().getString(R.string.download_success),
                        CoreApp.getInstance().getString(R.string.go_and_use), intent)
        );
        Logger2.logInfo("BrowserCoreManager", "BrowserCoreManager onFinish");
    }

    @Override
    public void onProgress(int read, int total) {
        // Widened to long before multiplying: with 30,000,000 read of 60,000,000, the product
        // 3,000,000,000 would overflow an int, while as a long it gives 50.
        int newProgress = (int) ((long) read * 100 / total);
        this.total = total;
        this.downloaded = read;
        if (progress != newProgress) {
            progress = newProgress;
            manager.showProgressNotification();
        }
        // Any progress counts as a working connection, so the retry budget starts over.
        manager.resetRetryCount();
    }

    @Override
    public void onFailed() {
        manager.downloadTask = null;
        //网络可用时重新尝试下载，最多20次
        if (NetworkUtils.isNetworkConnected() && manager.retryCount < 20) {
            // Reached only while connected and with fewer than 20 retries so far. Cancelling
            // before sending keeps at most one delayed event 1 queued for the manager.
            manager.retryCount++;
            MessageSender.cancel(manager, 1);
            MessageSender messageSender =
                    new MessageSender(manager, 1);
            messageSender.sendDelayed(null, 3000l);
            Logger2.logInfo("BrowserCoreManager", "onFail retry mRetryCount = " + manager.retryCount);
        } else {
            // Leaves downloading false, so the next notification tap goes through the receiver's
            // start path.
            manager.downloading = false;
            manager.fireEvent(83886082, new Object[0]);
            manager.showPausedNotification(CoreApp.getInstance(), notificationManager, CoreApp.getInstance().getString(R.string.download_fail));
        }
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getProgressText() {
        // Formatted from the raw byte counts of the latest progress report.
        return TimeUtils.formatFlowSize(downloaded, total);
    }
}
