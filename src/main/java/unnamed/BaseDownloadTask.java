/*
 * run() opens a GET whose Range starts at the local file's length and passes headers and body to
 * downloadTo, which checks the server's range against the cache, appends the body and reports
 * progress. run() then picks onFileReady or onFinished and reports to DownloadManager through
 * notifyDownloaded or notifyError. cancel and cancelAndStop only set flags that the read loop and
 * run() read later. markStarted, markStopped and enqueue are the calls the manager side uses
 * around run(), and tryFinish skips the network when isAlreadyDownloaded says the file is
 * complete.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

/**
 * Resumable single-file HTTP download whose subclasses receive progress, readiness and finish
 * callbacks. Byte offsets are int, so sizes past Integer.MAX_VALUE are out of range.
 */
public abstract class BaseDownloadTask implements Runnable {
    /**
     * Source of task ids, so ids are random ints rather than a sequence and may be negative.
     */
    private static final Random random;
    /**
     * Volatile so a cancel set from another thread is seen by the read loop running in run().
     */
    private volatile boolean canceled;
    /**
     * Tells onFinished a stop apart from a plain cancel or a failure; set by cancelAndStop and
     * cleared by enqueue.
     */
    private boolean stopped;
    /**
     * Set by markStarted and cleared by markStopped; cancel and cancelAndStop only raise canceled
     * while it is true.
     */
    private boolean running;
    private String url;
    private String fileName;
    /**
     * Only stored and returned here; it starts as UNKNOWN.
     */
    private TaskType status;
    private int id;

    static {
        random = new Random();
    }

    public BaseDownloadTask(String url, String fileName) {
        super();
        this.canceled = false;
        this.stopped = false;
        this.running = false;
        this.url = "";
        this.fileName = "";
        this.status = TaskType.UNKNOWN;
        // The defaults above are overwritten by the arguments below, so url and fileName end
        // exactly as passed.
        this.id = BaseDownloadTask.random.nextInt();
        this.url = url;
        this.fileName = fileName;
    }

    /**
     * Only the first value of a repeated header is returned; null when the map, the header or its
     * value list is missing or empty.
     */
    private static String getHeaderValue(Map headers, String name) {
        if(headers != null) {
            List values = (List)headers.get(name);
            if(values != null && values.size() > 0) {
                return (String)values.get(0);
            }

            return null;
        }

        return null;
    }

    public static final void stopById(int taskId) {
        DownloadManager.getInstance().pauseTask(taskId);
    }

    /**
     * range is an out-parameter filled from the headers; run() reads it afterwards to decide
     * whether the file is complete. stream is null on a 416, which returns before any read.
     */
    private void downloadTo(int responseCode, int contentLength, String contentEncoding, Map headers, InputStream stream, File file, int[] range) throws Exception {
        // When the server refuses ranges the start is reset to 0, and the full 200 answer below
        // replaces the local file.
        if("none".equals(BaseDownloadTask.getHeaderValue(headers, "Accept-Ranges"))) {
            range[0] = 0;
            range[1] = -1;
        }
        else {
            // Example: "bytes 1000-1499/1500" gives {1000, 1499}; for a 2xx range[1] is the last
            // byte index, not the total.
            BaseDownloadTask.parseRangeHeader(BaseDownloadTask.getHeaderValue(headers, "Content-Range"), range);
        }

        // 416: the requested range starts at the end, so the local file should already be complete
        if(responseCode == 416) {
            if(file.length() != range[1]) {
                throw new Exception("invalid local cache size: " + file.length() + ", should be " + range[1]);
            }

            // After this, run() finds range[1] equal to the file length and reports the file as
            // ready.
            this.onProgress(range[1], range[1]);
            return;
        }

        // The body must begin exactly where the cache ends, so a 1000-byte file needs start 1000.
        // A 200 without Content-Range gives start 0: it carries the whole file, so the cache goes.
        if(responseCode == HttpURLConnection.HTTP_OK && range[0] == 0) {
            file.delete();
        }
        // After the delete above length() is 0, which matches start 0; any other gap between cache
        // and response start throws before anything is written.
        if(file.length() != range[0]) {
            throw new Exception("invalid range in response : " + range[0] + "-" + range[1] + ", cache is " + file.length());
        }

        InputStream input = null;
        FileOutputStream output = null;
        try {
            // BufferedInputStream supports mark and reset, which the gzip sniffing below relies
            // on.
            input = new BufferedInputStream(stream);
            // compressed bodies have no usable length, so they are read until end of stream
            if("gzip".equals(contentEncoding)) {
                input = new GZIPInputStream(input);
                contentLength = -1;
            }
            else {
                String vary = BaseDownloadTask.getHeaderValue(headers, "Vary");
                // Vary only says the body may be gzip, so its first two bytes are checked for the
                // gzip magic, since GZIPInputStream reads its header on construction and throws
                // otherwise.
                input.mark(2);
                // If the first byte is not 0x1f the second is never read; reset restores the
                // stream to its start in either case.
                boolean gzipped = input.read() == 0x1f && input.read() == 0x8b;
                input.reset();
                if(vary != null && vary.indexOf("Accept-Encoding") > -1 && gzipped) {
                    input = new GZIPInputStream(input);
                    contentLength = -1;
                }
            }

            // Append mode, so new bytes extend the cached prefix.
            output = new FileOutputStream(file, true);

            // A single 10240-byte buffer serves both the counted loop and the read-to-end loop.
            byte[] buffer = new byte[10240];
            // contentLength is -1 when the server gave no length or gzip cleared it; 0 also takes
            // the read-to-end branch.
            if(contentLength > 0) {
                // Starts from the cache offset, so onProgress receives positions in the whole file
                // rather than in this response.
                int position = range[0];
                // Example: start 1000 and length 500 read until position 1500, at most 10240 bytes
                // per read.
                int end = position + contentLength;
                while(position < end) {
                    // Cancel is checked once per chunk and exits through an exception; bytes
                    // already written stay for the next resume.
                    if(this.canceled) {
                        Logger2.logInfo("DownloadTask", "canceled");
                        throw new Exception("canceled");
                    }

                    // Reported before each read, so this loop never reports position equal to end.
                    this.onProgress(position, end);
                    // Each read is capped at the bytes still owed, so the file never grows past
                    // end.
                    int read = input.read(buffer, 0, Math.min(end - position, 10240));
                    if(read < 0) {
                        // A stream that ends early is an error; the bytes written so far stay in
                        // the file for the next resume.
                        throw new EOFException("end of stream, read: " + position);
                    }

                    // A zero-byte read waits 100 ms instead of spinning.
                    if(read == 0) {
                        Thread.sleep(100L);
                        continue;
                    }

                    output.write(buffer, 0, read);
                    position += read;
                }
            }
            else {
                // Unknown or gzip length: read to end of stream with no cancel checks and no
                // progress calls.
                for(int read = input.read(buffer, 0, 10240); read >= 0; read = input.read(buffer, 0, 10240)) {
                    if(read > 0) {
                        output.write(buffer, 0, read);
                    }
                }
            }
        }
        catch(Exception e) {
            // Rethrown so run() calls onFinished and notifyError; the finally below still closes
            // both streams.
            e.printStackTrace();
            throw e;
        }
        finally {
            if(input != null) {
                try {
                    input.close();
                }
                catch(Exception ignored) {
                }
            }

            if(output != null) {
                try {
                    // Close failures are ignored so they cannot replace the exception already
                    // being thrown.
                    output.close();
                }
                catch(Exception ignored) {
                }
            }
        }
    }

    public static final void setTaskState(int taskId, TaskType type) {
        DownloadManager.getInstance().setTaskState(taskId, type);
    }

    /**
     * Gives the task its new type and starts the tasks that wait, this one among them.
     */
    public static final void startById(int taskId, TaskType type) {
        setTaskState(taskId, type);
        DownloadManager.getInstance().postStatus(null, null);
    }

    /**
     * Resets to {0, -1} first. Text without "bytes " is parsed from index 0, since -6 + 6 is 0. A
     * number that does not fit an int is logged and dropped, keeping whatever was parsed before
     * it.
     */
    private static void parseRangeHeader(String header, int[] range) {
        // Only used for a header with no dash, where the value after the slash is taken as the
        // total.
        String total = "";
        range[0] = 0;
        range[1] = -1;
        if(header != null && header.length() != 0) {
            try {
                int bytesIndex = header.indexOf("bytes ");
                // 45 and 47 are the char codes of '-' and '/'.
                int dashIndex = header.indexOf(45);
                int prefixIndex = bytesIndex < 0 ? -6 : bytesIndex;

                if(dashIndex > -1) {
                    // Example: "bytes 1000-1499/1500" has the prefix at 0 and the dash at 10, so
                    // substring(6, 10) gives "1000".
                    String start = header.substring(prefixIndex + 6, dashIndex);
                    if(start.length() > 0) {
                        range[0] = Integer.parseInt(start);
                    }

                    int slashIndex = header.indexOf(47);
                    String end;
                    if(slashIndex > 0) {
                        // The end sits between dash and slash, "1499" in the example; with no
                        // slash it runs to the end of the text.
                        end = header.substring(dashIndex + 1, slashIndex);
                    }
                    else {
                        end = header.substring(dashIndex + 1);
                    }

                    if(end.length() > 0) {
                        range[1] = Integer.parseInt(end);
                    }
                }
                else {
                    int slashIndex = header.indexOf(47);
                    if(slashIndex > 0) {
                        total = header.substring(slashIndex + 1);
                    }

                    if(total.length() > 0) {
                        range[1] = Integer.parseInt(total);
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                Logger2.logDebug("DownloadTask", "error when parse range from response");
            }
        }
    }

    /**
     * Both values are absolute file positions, the total being the end offset computed in
     * downloadTo.
     */
    protected abstract void onProgress(int current, int total);

    protected abstract void onFileReady(File file);

    public void setStatus(TaskType status) {
        this.status = status;
    }

    /**
     * Receives the stopped flag, true only after cancelAndStop with no enqueue since.
     */
    protected abstract void onFinished(boolean stopped);

    protected abstract boolean isAlreadyDownloaded();

    protected abstract int[] processRange(int[] range);

    public int getId() {
        return this.id;
    }

    public TaskType getStatus() {
        return this.status;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getFileName() {
        return this.fileName;
    }

    /**
     * Both run() and tryFinish use this, so the Range offset and the readiness check refer to the
     * same file.
     */
    public final File getFile() {
        return GameManager.getDownloadFile(this.url, this.fileName);
    }

    /**
     * When isAlreadyDownloaded() is true this reports the existing file as ready without any request,
     * and returns true.
     */
    protected final boolean tryFinish() {
        boolean finished = false;
        if(this.isAlreadyDownloaded()) {
            File file = this.getFile();
            this.onFileReady(file);
            // The false marks a download that was not canceled.
            DownloadManager.getInstance().notifyDownloaded(this.id, false, file);
            finished = true;
        }

        return finished;
    }

    /**
     * Clears any earlier cancel so a re-queued task can run again.
     */
    final void markStarted() {
        this.canceled = false;
        this.running = true;
    }

    /**
     * Leaves canceled as it is; only markStarted clears it.
     */
    final void markStopped() {
        this.running = false;
    }

    final boolean isRunning() {
        return this.running;
    }

    /**
     * Only flags a running task; the read loop notices it at its next chunk.
     */
    public final void cancel() {
        if(this.running) {
            this.canceled = true;
        }
    }

    /**
     * Unlike cancel, stopped is set even when the task is not running, so a later onFinished
     * reports a stop unless enqueue runs first.
     */
    public final void cancelAndStop() {
        if(this.running) {
            this.canceled = true;
        }

        // This is the value onFinished receives; enqueue clears it again.
        this.stopped = true;
    }

    public final int enqueue() {
        this.stopped = false;
        // Returns whatever the manager's addTask returns.
        return DownloadManager.getInstance().addTask(this);
    }

    @Override
    public final void run() {
        InputStream stream = null;
        HttpURLConnection connection = null;
        try {
            connection = CoreUtil.openConnection(new URL(this.url));
            // Connecting and each read may each wait up to 10 seconds before failing with an
            // exception.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            File file = this.getFile();
            // Asks for an uncompressed body, though downloadTo still unpacks gzip if the server
            // sends it anyway.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // resume from what is already stored locally
            connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", "application/octet-stream;charset=UTF-8");
            connection.setRequestProperty("Connection", "Close");
            connection.addRequestProperty("x-pk-ua", AppConfigs.getUserAgent());
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // getResponseCode sends the request and waits for the status line.
            int responseCode = connection.getResponseCode();
            int contentLength;
            String contentEncoding;
            // Any 2xx is read; 416 goes on with no stream and length 0 to check the cache; other
            // codes throw.
            if(2 == responseCode / 100) {
                stream = connection.getInputStream();
                contentLength = connection.getContentLength();
                contentEncoding = connection.getContentEncoding();
            }
            else {
                if(responseCode != 416) {
                    throw new Exception("abnormal status code: " + responseCode);
                }

                contentEncoding = null;
                contentLength = 0;
            }

            // downloadTo resets both values before parsing, so these initial values only matter if
            // it throws first.
            int[] range = new int[2];
            range[0] = 0;
            range[1] = -1;
            this.downloadTo(responseCode, contentLength, contentEncoding, connection.getHeaderFields(), stream, file, range);
            // Normally true only after 416: a 206 "bytes 0-999/1000" leaves 999 against a
            // 1000-byte file.
            if(range[1] == file.length()) {
                this.onFileReady(file);
                DownloadManager.getInstance().notifyDownloaded(this.id, false, file);
                return;
            }

            // Reached with canceled set only if the cancel came after the read loop ended, since
            // the loop throws on cancel.
            if(this.canceled) {
                this.onFinished(this.stopped);
            }
            else {
                this.onFileReady(file);
            }

            // The canceled flag tells the manager whether the task ended by a late cancel rather
            // than normally.
            DownloadManager.getInstance().notifyDownloaded(this.id, this.canceled, file);
        }
        catch(Exception e) {
            // onFinished runs for every failure, including a bad status, a 416 whose cache size
            // does not match, and a cancel thrown from the read loop.
            this.onFinished(this.stopped);
            // The flag is false only for a cancel without stop; a cancel inside the read loop
            // lands here too.
            DownloadManager.getInstance().notifyError(this.id, this.stopped || !this.canceled, e);
        }
        finally {
            // Closed here as well because an exception before downloadTo, such as a bad status,
            // leaves the stream to this block.
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException ignored) {
                }
            }

            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only stored and returned by this class, starting as UNKNOWN.
     */
    public enum TaskType {
        PLAY,
        LIKE,
        UPDATE,
        NORMAL,
        UNKNOWN;

    }
}
