/*
 * Stores byte blobs keyed by URL in a bin directory, naming each file by the MD5 hex of its URL
 * plus ".bin". Paths are built from a cache root, a version number and a subfolder; the version is
 * always 0 because createCacheDirs resets it. Writes go to the external cache when it is mounted
 * and to the internal cache otherwise. Reads try that same place first and, when external is
 * mounted and nothing was found there, fall back to internal. Whole-file read and copy helpers are
 * shared with the rest of the code.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CacheFiles {

    /**
     * Version segment placed after the cache root; only createCacheDirs assigns it, and always to
     * 0.
     */
    private static int cacheVersion = 0;

    /**
     * Picks external or internal storage on each call, so the directory can differ between a save
     * and a later load if the mount state changes.
     */
    private static String getBinDir() {
        String result = CacheDirectories.mounted ?
                CacheDirectories.getInstance().getExternalCachePath() :
                CacheDirectories.getInstance().getInternalCachePath();

        // A root of /cache/ gives /cache/0/bin/. The root is concatenated directly, so it must
        // already end with a separator.
        return result + cacheVersion + File.separatorChar + "bin"
                + File.separatorChar;
    }

    private static String getBinDirFor(String internalCachePath) {
        return internalCachePath + cacheVersion + File.separatorChar
                + "bin" + File.separatorChar;
    }

    /**
     * Overwrites any existing file. If a parent directory is missing, the open fails, and that
     * failure is caught and logged.
     */
    public static void writeBinFile(File binFile, byte[] data) {
        Logger2.logInfo("Cache", "writeBin file = " + binFile.toString());
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(binFile);
            os.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would later be read as valid data.
            binFile.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The version argument is ignored and forced to 0 along with cacheVersion, so every folder
     * lands under home + "0/". The results of mkdirs are not checked.
     */
    public static void createCacheDirs(String home, int version) {
        version = cacheVersion = 0;
        String cachePath = home + version + File.separatorChar
                + ".chh" + File.separatorChar;
        String imagePath = home + version + File.separatorChar
                + "images" + File.separatorChar;
        String voicePath = home + version + File.separatorChar
                + "voices" + File.separatorChar;
        String binPath = home + version + File.separatorChar
                + "bin" + File.separatorChar;
        String dejaSmileyText = home + version + File.separatorChar
                + "dejasmileys" + File.separatorChar;
        String wallpaper = home + version + File.separatorChar
                + "wallpaper" + File.separatorChar;
        new File(cachePath).mkdirs();
        new File(imagePath).mkdirs();
        new File(voicePath).mkdirs();
        new File(binPath).mkdirs();
        new File(dejaSmileyText).mkdirs();
        new File(wallpaper).mkdirs();
    }

    public static void saveBin(String url, byte[] data) {
        // The same URL always maps to the same file, so saving again replaces the earlier data.
        File binFile = new File(getBinDir() + hashName(url) + ".bin");
        writeBinFile(binFile, data);
    }

    public static byte[] loadBin(String url) {
        File binFile = new File(getBinDir() + hashName(url) + ".bin");
        byte[] data = readFile(binFile);
        // The fallback finds data that was saved while external storage was unmounted.
        if (data == null && CacheDirectories.mounted) {
            binFile = new File(getBinDirFor(CacheDirectories.getInstance()
                    .getInternalCachePath())
                    + hashName(url) + ".bin");
            data = readFile(binFile);
        }
        return data;
    }

    private static String hashName(String text) {
        return CoreUtil.md5Hex(text);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }

        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Copies in 1 KB chunks and returns true only when every step completed. Any exception yields
     * false and may leave a partial destination file.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        FileInputStream inputStream = null;
        OutputStream out = null;
        try {
            inputStream = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            byte[] bytes = new byte[1024];
            int c;
            while ((c = inputStream.read(bytes)) > 0) {
                out.write(bytes, 0, c);
            }
            // Closing explicitly here means a failing close counts as failure; the quiet closes in
            // finally cover the exception path.
            inputStream.close();
            out.close();
            return true;
        } catch (Exception e) {
        } finally {
            closeQuietly(inputStream);
            closeQuietly(out);
        }

        return false;
    }

    /**
     * Reads the whole file into an array sized from its length, in chunks of at most 2048 bytes.
     * Returns null when the file is absent or an exception occurs.
     */
    public static byte[] readFile(File binFile) {
        if (binFile.exists()) {
            FileInputStream is = null;
            byte[] value = null;
            try {
                value = new byte[(int) binFile.length()];
                is = new FileInputStream(binFile);

                int index = 0;
                int bytesLeft = value.length;

                index += is.read(value, index, Math.min(bytesLeft, 2048));

                while (index < value.length) {
                    bytesLeft = value.length - index;
                    index += is.read(value, index,
                            Math.min(bytesLeft, 2048));
                }
            } catch (Exception e) {
                e.printStackTrace();
                value = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            return value;
        }
        return null;
    }

}
