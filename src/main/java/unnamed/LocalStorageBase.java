/*
 * Base for subclasses that keep entries in an app-private file named by getFileName. save gathers
 * entries through collectEntries, encodes them with CoreUtil.writeEntries and overwrites the file.
 * load reads the whole file and lets CoreUtil.readEntries hand each packet, via a
 * LocalStorageCallback, to onDataReceived. Both methods catch their exceptions and log or drop
 * them instead of passing them to the caller.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class LocalStorageBase {
  private static final String TAG = "LocalStorage";

  protected abstract void collectEntries(final ArrayList entries);

  protected abstract void onDataReceived(final byte pDataType, final byte[] pData);

  protected abstract String getFileName();

  protected final void load(final Context pContext) {
    final String savePath = getFileName();
    final File save = pContext.getFileStreamPath(savePath);
    if (save.exists()) {
      ByteArrayReader inputReader = null;
      FileInputStream istream = null;
      try {
        istream = new FileInputStream(save);
        // The whole file is read into memory at once, with its length cast to int.
        final int len = (int) save.length();
        final byte[] bytes = new byte[len];
        int readCount = 0;
        // read may return fewer bytes than asked, so this loops in chunks of at most 1024 until
        // len bytes are in.
        while (readCount < len) {
          readCount += istream.read(bytes, readCount, Math.min(1024, len - readCount));
        }
        inputReader = new ByteArrayReader(bytes);
        CoreUtil.readEntries(inputReader, new LocalStorageCallback(this));
      } catch (BlobParseException e) {
        Logger2.logDebug(TAG, e.getMessage());
      } catch (Exception e) {
      } finally {
        if (inputReader != null) {
          inputReader.closeQuietly();
        }
        if (istream != null) {
          try {
            istream.close();
          } catch (IOException e) {
          }
        }
      }
    } else {
      Logger2.logDebug(TAG, "file Not Found : " + savePath);
    }
  }

  protected final void save(final Context pContext) {
    final File save = pContext.getFileStreamPath(getFileName());
    FileOutputStream ostream = null;
    try {
      final ByteArrayWriter writer = new ByteArrayWriter(64);
      final ArrayList packets = new ArrayList();
      collectEntries(packets);
      CoreUtil.writeEntries(writer, packets);

      // Passing false truncates, so the file holds only this save's entries.
      ostream = new FileOutputStream(save, false);
      ostream.write(writer.toByteArray());

      writer.close();
    } catch (Exception e) {
      Logger2.logDebug(TAG, e.getMessage());
    } finally {
      if (ostream != null) {
        try {
          ostream.close();
        } catch (IOException e) {
        }
      }
    }
  }
}
