/*
 * Opens the archive with ZipFile, walks its entries in order and writes each under destDir,
 * creating directories for directory entries and for each file's parent; file bytes are copied
 * through an 8 KB buffer. Any IOException stops the walk, is logged and makes extract return
 * false, while files already written stay on disk.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder.
 */
public class ZipExtractor
{
    private final String zipPath;
    private final String destDir;

    /** destDir ends with a separator. */
    public ZipExtractor(String zipPath, String destDir)
    {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    /** False when the zip is missing or broken, or an entry can't be written. */
    public boolean extract()
    {
        ZipFile zip = null;
        try
        {
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory())
                {
                    // The mkdirs result isn't checked; a folder that can't be made surfaces when a
                    // file inside it fails to open.
                    target.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file before, or without, a directory entry
                // for its folder.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                // A file already at that path is overwritten.
                FileOutputStream out = new FileOutputStream(target);
                try
                {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the entry, which ends the loop.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                    {
                        out.write(buffer, 0, n);
                    }
                }
                finally
                {
                    out.close();
                    in.close();
                }
            }
            return true;
        }
        catch (IOException e)
        {
            Logger2.logError("ZipExtractor", zipPath, e);
            return false;
        }
        finally
        {
            if (zip != null)
            {
                try
                {
                    // A close failure is ignored so it can't change the result already chosen.
                    zip.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
