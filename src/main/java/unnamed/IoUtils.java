package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides I/O operations.
 */
public final class IoUtils {

    /**  Buffer size for consuming a stream */
    private static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb

    /**
     * Closes silently closeable
     *
     * @param closeable Object to close
     */
    public static void closeSilently(Closeable closeable) {
        // Any exception is swallowed, including the NullPointerException from a null closeable.
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * Consumes (InputStream.read(...)) rest of the stream and closes it.<br/> Catches all IOExceptions (only
     * IOExceptions) from inputstream.read() operation.
     *
     * @param is InputStream to consume
     */
    public static void consumeStream(InputStream is) {
        final byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
        try {
            // Reads until EOF. An IOException ends the drain early, and the stream is closed
            // either way.
            while (is.read(bytes, 0, bytes.length) != -1) {
            }
        } catch (IOException e) {
        } finally {
            closeSilently(is);
        }
    }

    /**
     * Cancels only when the listener asks to stop and less than 75% is done. E.g. a stop at 400000
     * of 512000 (78%) is ignored and copying continues.
     */
    private static boolean shouldCancelCopy(CopyListener listener, int current, int total) {
        boolean shouldContinue = listener == null || listener.onBytesCopied(current, total);
        if (shouldContinue) {
            return false;
        }
        int percents = 100 * current / total;
        return percents < 75;
    }

    /**
     * Copies stream, requires to close streams by itself
     *
     * @param is       Input stream
     * @param os       Output stream
     * @param listener null-ok; Listener of copying progress and controller of copying interrupting
     * @return <b>true</b> - if stream copied successfully; <b>false</b> - if copying was interrupted by
     * listener
     * @throws IOException if reading or writing fails
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize) throws java.io.IOException {
        int current = 0;
        // available() counts only bytes readable without blocking. When it is not positive, 512000
        // is used as an estimate, so percentages can exceed 100.
        int total = is.available(); // NOTE: may not be the real total
        if (total <= 0) {
            total = 512000;
        }
        // bufferSize must be positive. A read of length 0 returns 0, so the loop would never end.
        final byte[] bytes = new byte[bufferSize];
        int count;

        // The listener is asked once before any read, with current = 0.
        if (shouldCancelCopy(listener, current, total))
            return false;

        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldCancelCopy(listener, current, total))
                return false;
        }
        // Flushes only after a full copy. Closing both streams is left to the caller.
        os.flush();
        return true;
    }

    public interface CopyListener extends com.nostra13.universalimageloader.utils.IoUtils.CopyListener {
        /**
         * @param current Loaded bytes
         * @param total   Total bytes for loading
         * @return <b>true</b> - if loading should be continued; <b>false</b> - if loading should be interrupted
         */
        boolean onBytesCopied(int current, int total);
    }
}
