/*
 * Appends stat records as JSON lines to a log in the cache directory and uploads it in batches.
 * append queues each write on a single-thread executor, so writes keep call order, and upload is
 * checked after each write. An upload renames the log to a .sub batch file and starts a task from
 * the TaskFactory on that path. UploadCallback later releases the uploading flag and deletes the
 * batch on success. The flag, guarded by this object's monitor, keeps a second upload from
 * starting while one is in flight.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fentario.h5.CoreApp;

public class LogUploader {
    private String logName = null;

    /**
     * A single worker keeps appended lines in call order and off the caller's thread.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Lines in the live log: counted at construction, incremented per write, and reset to 0 when
     * the log becomes the batch.
     */
    protected int lineCount;

    protected boolean uploading = false;
    private boolean attachUser = true;

    private TaskFactory taskFactory = null;

    private ResultCallback callback = new UploadCallback(this);

    static String KEY_LAST_UPLOAD_TIME = "KEY_LAST_UPLOAD_TIME";

    public LogUploader(String logName, boolean attachUserInfo, TaskFactory taskFactory) {
        this.logName = logName;
        this.attachUser = attachUserInfo;
        this.lineCount = countLines(getFilePath());
        this.taskFactory = taskFactory;
    }

    /**
     * Returns 0 for a missing or unreadable file, since every exception is swallowed.
     */
    private int countLines(String filename) {
        int count = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            String line = reader.readLine();
            while (line != null) {
                count++;
                line = reader.readLine();
            }
            reader.close();
        } catch (Exception ignore) {
        }
        return count;
    }

    /**
     * The .sub file holds the batch being sent, next to the live log.
     */
    public String getSubFilePath() {
        return CacheDirectories.getInstance().getCachePath() + logName + ".sub";
    }

    /**
     * Executor job that appends one record and a newline, counts the line, then runs upload on the
     * same worker thread. An IOException skips both the count and the upload check.
     */
    class WriteRecordTask implements Runnable {
        StatRecord record = null;

        WriteRecordTask(StatRecord r) {
            record = r;
        }

        public void run() {
            try {
                FileWriter fw = new FileWriter(getFilePath(), true);
                try {
                    fw.write(record.toString());
                    fw.write('\n');
                } finally {
                    fw.close();
                }
                lineCount++;
                upload();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void append(StatRecord r) {
        executor.execute(new WriteRecordTask(r));
    }

    public String getFilePath() {
        return CacheDirectories.getInstance().getCachePath() + logName;
    }

    protected boolean shouldUpload() {
        if (!uploading && CoreApp.getInstance().getNetworkMonitor().getNetworkType() != NetworkMonitor.NetworkType.NONE) {
            if (!AppConfigs.isActivated()) {
                return true;
            }
            long lastUpload = SharedPrefs.getLong(CoreApp.getInstance(), KEY_LAST_UPLOAD_TIME, 0);

            if (Math.abs(System.currentTimeMillis() - lastUpload) >= 60 * 60 * 1000 || lineCount >= 150) {
                return true;
            }
        }
        return false;
    }

    public void upload() {
        synchronized (this) {
            // The check and the flag set happen under one lock, so two callers cannot both start
            // an upload.
            if (!shouldUpload()) return;
            uploading = true;
        }

        final String logFile = getFilePath();
        final String subFilePath = getSubFilePath();

        File log = new File(logFile);
        // A log over 1000 * 1024 * 2 = 2,048,000 bytes is deleted rather than sent.
        if (log.length() > 1000 * 1024 * 2) {
            log.delete();
            uploading = false;
            return;
        }

        File sub = new File(subFilePath);
        // An existing .sub file is a batch from an earlier try; failure callbacks leave it in
        // place. It is resent first while the live log keeps growing. Only when no batch exists
        // does the log become the new batch.
        if (!sub.exists()) {
            log.renameTo(sub);
            lineCount = 0;
        }

        // An empty batch is deleted and the flag released, since there is nothing to send.
        if (sub == null || sub.length() <= 0) {
            if (sub != null) {
                sub.delete();
            }
            synchronized (this) {
                uploading = false;
            }
        } else {

            if (taskFactory != null) {
                // The task reports to UploadCallback, which releases the flag on either outcome.
                taskFactory.createTask(callback, subFilePath, attachUser).startNow();
            }
        }
    }
}
