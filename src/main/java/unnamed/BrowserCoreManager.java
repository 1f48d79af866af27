/*
 * Coordinates fetching and installing the native browser core. It starts and stops a single
 * download task and keeps the downloading flag and retry count that the download callback and
 * broadcast receiver update. It also shows the progress or paused notification. Installing unzips
 * the archive into the library loader's workaround directory and, after a delay, copies the main
 * native library to its SD card location. A shared preference flag records whether the core is
 * enabled. A download starts from a direct call, from event 1 passed to onEvent, or from the
 * notification button broadcast, which toggles between starting and stopping.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Locale;

import fentario.h5.CoreApp;
import fentario.h5.PKApp;

import org.chromium.base.library_loader.LibraryLoaderHelper;
import org.chromium.base.library_loader.NativeLibraries;

/**
 * 下载模块，用来下载c++
 */
public class BrowserCoreManager extends AbstractCoreManager implements CoreEventListener {

    /**
     * Counts failed attempts in a row. The callback increments it on each scheduled retry, and it
     * is reset to 0 whenever progress arrives or the user restarts from the notification.
     */
    int retryCount = 0;
    /**
     * True from enqueue until the callback reports finish, retries run out, or stopDownload runs.
     * The receiver uses it to choose between pause and resume.
     */
    boolean downloading;
    /**
     * Null when no download is in flight. startDownload creates a task only while this is null, so
     * repeated calls reuse the running one.
     */
    BrowserCoreDownloadTask downloadTask;

    /**
     * Built as a field initializer so it already exists when the constructor registers it.
     */
    private BroadcastReceiver receiver = new DownloadReceiver(this);

    /**
     * One callback shared by every task this manager creates, so progress and its text carry over
     * across retries.
     */
    private DownloadCallback callback = new BrowserDownloadCallback(this);

    public BrowserCoreManager() {
        registerDownloadReceiver();
    }

    /**
     * Replaces notification 2 with a version that shows the play icon, the last percentage, the
     * byte text and the given title. Tapping the button sends the same broadcast as the progress
     * notification, so the receiver resumes the download.
     */
    void showPausedNotification(Context context, NotificationManager notificationManager, String title) {
        RemoteViews notificationView = new RemoteViews(CoreApp.getInstance().getPackageName(), R.layout.notification_xwalk_pause);
        Intent intent = new Intent("fentario.h5.browser.download");
        // Request code 0 with FLAG_UPDATE_CURRENT makes this and the progress notification share
        // one broadcast PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CoreApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.pause, pendingIntent);

        Notification.Builder mBuilder = new Notification.Builder(context);
        // Not ongoing, so the user can dismiss the paused notification, unlike the progress one.
        mBuilder.setSmallIcon(R.drawable.ic_push).setTicker("")
                .setOngoing(false);
        notificationView.setProgressBar(android.R.id.progress, 100, PKApp.getCurrent().getBrowserCoreManager().getDownloadProgress(), false);
        notificationView.setTextViewText(R.id.percent, PKApp.getCurrent().getBrowserCoreManager().getDownloadProgress() + "%");
        notificationView.setImageViewResource(R.id.pause, R.drawable.icon_play_selecor);
        notificationView.setTextViewText(R.id.title, title);
        notificationView.setTextViewText(R.id.text, callback.getProgressText());

        mBuilder.setContent(notificationView);
        notificationManager.notify(2, mBuilder.build());
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("fentario.h5.browser.download");
        filter.addAction("fentario.h5.browser.download");
        CoreApp.getInstance().registerReceiver(receiver, filter);
    }

    /**
     * Rebuilds the ongoing notification from scratch on each call. The callback calls it only when
     * the whole percentage changes, so a move from 41.2% to 41.9% does not redraw it.
     */
    final void showProgressNotification() {
        Notification.Builder mBuilder = new Notification.Builder(CoreApp.getInstance());
        mBuilder.setSmallIcon(R.drawable.ic_push).setTicker(CoreApp.getInstance().getString(R.string.downloading))
                .setOngoing(true);

        RemoteViews notificationView = new RemoteViews(CoreApp.getInstance().getPackageName(), R.layout.notification_xwalk_pause);
        Intent intent = new Intent("fentario.h5.browser.download");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CoreApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.pause, pendingIntent);
        // The custom bar is indeterminate, while the builder's own progress bar shows the actual
        // percentage.
        notificationView.setProgressBar(android.R.id.progress, 100, callback.getProgress(), true);
        notificationView.setImageViewResource(R.id.pause, R.drawable.icon_pause_selecor);
        notificationView.setTextViewText(R.id.text, callback.getProgressText());
        notificationView.setTextViewText(R.id.title, CoreApp.getInstance().getString(R.string.browser_download));
        notificationView.setTextViewText(R.id.percent, callback.getProgress() + "%");
        mBuilder.setProgress(100, callback.getProgress(), false);
        mBuilder.setContent(notificationView);
        ((NotificationManager) CoreApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, mBuilder.build());
    }


    @Override
    public void onEvent(int event, int arg1, int arg2, Object obj) {
        // Only event 1 is handled, the same code the failure callback passes to MessageSender when
        // it schedules a retry. Other events are ignored.
        switch (event) {
            case 1:
                startDownload();
                break;
        }
    }

    /**
     * Reads the flag written by markCoreEnabled and markCoreDisabled, defaulting to false when it
     * was never stored.
     */
    public boolean isCoreEnabled() {
        return SharedPrefs.getBoolean(CoreApp.getInstance(), "BrowserCoreManager", "k_u_x", false);
    }

    /**
     * Extracts the archive into the workaround library directory. Only if extraction succeeds does
     * it schedule a copy of the first native library from there to its SD card path. It returns
     * the extraction result, which the download task uses to decide whether to delete the archive.
     */
    public boolean installCore(File zipFile) {
        ZipExtractor zipExtractor = new ZipExtractor(zipFile.getAbsolutePath(),
                LibraryLoaderHelper.getWorkaroundLibDir(CoreApp.getInstance()).
                        toString().concat(File.separator));
        boolean result = zipExtractor.extract();
        if (result) {
            File workarounLibrarFile = LibraryLoaderHelper.getWorkaroundLibFile(CoreApp.getInstance(), NativeLibraries.LIBRARIES[0]);
            File sdLibraryFile = LibraryLoaderHelper.getSDCardLibFile(CoreApp.getInstance(), NativeLibraries.LIBRARIES[0]);
            MessageSender messageSender = new MessageSender(new LibCopyOnFinishCallback(this, workarounLibrarFile, sdLibraryFile), 0);
            // The copy runs two seconds later, so the SD card file may not exist yet when this
            // returns.
            messageSender.sendDelayed(null, 2000L);
        }
        return result;
    }

    public void markCoreEnabled() {
        SharedPrefs.put(CoreApp.getInstance(), "BrowserCoreManager", "k_u_x", true);
    }

    public void markCoreDisabled() {
        SharedPrefs.put(CoreApp.getInstance(), "BrowserCoreManager", "k_u_x", false);
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    @Override
    public int getModuleId() {
        return 0x05000000;
    }

    /**
     * Only ever sets the flag when the SD card library exists; it never clears it when the file is
     * absent.
     */
    public void ensureCoreEnabled() {
        File sdLibraryFile = LibraryLoaderHelper.getSDCardLibFile(CoreApp.getInstance(), NativeLibraries.LIBRARIES[0]);
        if (sdLibraryFile.exists()) {
            markCoreEnabled();
        }
    }

    /**
     * When the SD card copy of the first native library exists but the workaround copy does not,
     * it schedules a copy from the SD card into the workaround location two seconds later.
     */
    public boolean hasCoreLibrary() {
        File workarounLibrarFile = LibraryLoaderHelper.getWorkaroundLibFile(CoreApp.getInstance(), NativeLibraries.LIBRARIES[0]);
        File sdLibraryFile = LibraryLoaderHelper.getSDCardLibFile(CoreApp.getInstance(), NativeLibraries.LIBRARIES[0]);
        boolean bSDLibExists = workarounLibrarFile.exists();
        boolean bLibExists = sdLibraryFile.exists();
        if (!bSDLibExists && bLibExists) {
            MessageSender messageSender = new MessageSender(new LibCopyOnFailCallback(this, workarounLibrarFile, sdLibraryFile), 0);
            messageSender.sendDelayed(null, 2000L);
        }
        // True if either file exists, so the download task treats the core as downloaded even
        // before the delayed copy runs.
        return bSDLibExists || bLibExists;
    }

    /**
     * Creates and enqueues a task only when none exists, but shows the progress notification on
     * every call, including while a task is already running.
     */
    public void startDownload() {
        Logger2.logInfo("startDownload", "startDownload");
        if (downloadTask == null) {
            // create task to download the browser core.
            String cpuABI = Build.CPU_ABI;
            // A primary ABI containing X86, such as "x86" or "x86_64", gets the base URL with
            // ".x86" appended; every other ABI uses the base URL unchanged.
            if (cpuABI != null && cpuABI.toUpperCase(Locale.CHINA).contains("X86"))
                downloadTask = new BrowserCoreDownloadTask(ServerConfig.getApiBrowserUrl() + ".x86", "", callback);
            else downloadTask = new BrowserCoreDownloadTask(ServerConfig.getApiBrowserUrl(), "", callback);
            downloadTask.enqueue();
            downloading = true;
        }
        showProgressNotification();
    }

    /**
     * Cancels any pending retry for event 1, then cancels and drops the task so the next
     * startDownload builds a fresh one. The retry count is left as it is.
     */
    public void stopDownload() {
        MessageSender.cancel(this, 1);
        if (downloadTask != null) {
            downloadTask.cancelAndStop();
            downloadTask = null;
        }
        downloading = false;
    }

    /**
     * Whole percentage from the shared callback; 0 until the first progress report.
     */
    public int getDownloadProgress() {
        return callback.getProgress();
    }

    /**
     * Receives download events from BrowserCoreDownloadTask and supplies the progress values the
     * notifications display.
     */
    public interface DownloadCallback {


        public void onFinished();

        public void onProgress(int read, int total);

        public void onFailed();

        public int getProgress();

        public String getProgressText();

    }


}
