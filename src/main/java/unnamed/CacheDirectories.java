/*
 * Tracks the app's internal and external cache directories as a lazily created singleton. The
 * constructor registers a MediaMountReceiver for mount and unmount broadcasts; it flips the static
 * mounted flag and reruns setupExternalCache, so getCachePath picks the external directory while
 * mounted and the internal one otherwise. Stored paths end with a separator.
 */
package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;

import fentario.h5.CoreApp;

public class CacheDirectories
{
  static String TAG = "[StorageChecker]";
  /**
   * Volatile because the receiver writes it on broadcasts while other threads read it.
   */
  public static volatile boolean mounted;

  private String cacheDir;
  private String externalCacheDir;
  private Application app;
  private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);

  private CacheDirectories(Application application)
  {
    app = application;

    IntentFilter f = new IntentFilter();
    f.addAction(Intent.ACTION_MEDIA_MOUNTED);
    f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    f.addDataScheme("file");
    app.registerReceiver(mediaReceiver, f);

    // Mounted only when getExternalStoragePath returns a non-empty path.
    mounted = !"".equals(getExternalStoragePath());
    if (mounted)
    {
      setupExternalCache(application);
    }
    if (application.getCacheDir() != null)
    {
      cacheDir = application.getCacheDir().getAbsolutePath() + File.separatorChar;
    }
    else
    {
      cacheDir = application.getFilesDir().getAbsolutePath() + File.separatorChar + "caches" + File.separatorChar;
    }
    new File(getInternalCachePath()).mkdirs();
  }

  final void setupExternalCache(Application application)
  {
    File external = application.getExternalCacheDir();
    // When the external cache directory is null, externalCacheDir keeps its old value, which is
    // null if never set, so getCachePath can return null while mounted.
    if (external != null)
    {
      externalCacheDir = external.getAbsolutePath() + File.separatorChar;
      new File(getExternalCachePath()).mkdirs();
    }
  }

  private static CacheDirectories instance;

  public static void init(Application application)
  {
    // Only the first call's application is used; the check is not synchronized.
    if (instance == null)
    {
      instance = new CacheDirectories(application);
    }
  }

  public static CacheDirectories getInstance()
  {
    if (instance == null)
    {
      init(CoreApp.getInstance());
    }
    return instance;
  }

  // public methods
  public String getExternalStoragePath()
  {
    // Returns an empty string, never null, when storage is not mounted or its directory is null or
    // missing.
    String externalStorageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
    {
      File file = Environment.getExternalStorageDirectory();
      if (file == null)
      {
        return "";
      }
      if (file.exists())
      {
        return file.getAbsolutePath();
      }
      else
      {
        return "";
      }
    }
    else
    {
      return "";
    }
  }

  public String getExternalCachePath()
  {
    return externalCacheDir;
  }

  public String getInternalCachePath()
  {
    return cacheDir;
  }


  public String getCachePath()
  {
    return mounted ? externalCacheDir : cacheDir;
  }
}
