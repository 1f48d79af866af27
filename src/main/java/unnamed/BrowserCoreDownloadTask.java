/*
 * Downloads the browser core archive through the base download machinery and forwards byte
 * progress to a callback. Once the file is on disk, it asks the browser core manager to unpack it,
 * then reports completion to the callback and logs a stat record. A failed download reports
 * failure and logs a different record instead. The task counts as already downloaded whenever the
 * manager sees a core library, and processRange returns no byte range.
 */
package unnamed;

import java.io.File;

import fentario.h5.PKApp;

class BrowserCoreDownloadTask extends BaseDownloadTask {

    public BrowserCoreManager.DownloadCallback listener;

    public BrowserCoreDownloadTask(String urlBase, String urlPath, BrowserCoreManager.DownloadCallback listener) {
        super(urlBase, urlPath);
        this.listener = listener;
    }

    @Override
    protected void onProgress(int read, int total) {
        if (listener != null)
            listener.onProgress(read, total);
    }

    @Override
    protected void onFileReady(File cacheRoot) {
        Logger2.logInfo("DownBrowerCoreTask", "onFinished:" + cacheRoot.getAbsolutePath());
        long beginTime = System.currentTimeMillis();
        if (PKApp.getCurrent().getBrowserCoreManager().installCore(cacheRoot)) {
            // The archive is deleted only when extraction succeeded; if extraction fails the file
            // stays in place.
            cacheRoot.delete();
        }
        Logger2.logInfo("DownBrowerCoreTask Unzip", "onFinished:" + (System.currentTimeMillis() - beginTime));
        // Completion is reported to the callback even when installCore returned false.
        if (listener != null)
            listener.onFinished();
        StatRecord statRecord = new StatRecord(52);
        StatLogs.logNonLogin(statRecord);
    }

    @Override
    protected void onFinished(boolean succ) {
        if (!succ) {
            listener.onFailed();
            StatRecord statRecord = new StatRecord(53);
            StatLogs.logNonLogin(statRecord);
        }
    }

    @Override
    protected boolean isAlreadyDownloaded() {
        return PKApp.getCurrent().getBrowserCoreManager().hasCoreLibrary();
    }

    @Override
    protected int[] processRange(int[] bytesRange) {
        return null;
    }
}
