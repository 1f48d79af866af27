/*
 * Keeps CacheDirectories.mounted in step with media mount and unmount broadcasts for the
 * CacheDirectories that owns it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fentario.h5.CoreApp;

class MediaMountReceiver extends BroadcastReceiver
{
  final CacheDirectories owner;
  
  MediaMountReceiver(CacheDirectories owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
      {
        Logger2.logInfo(CacheDirectories.TAG, "ACTION_MEDIA_UNMOUNTED");
        // Unmount only clears the flag; the stored external path stays, but getCachePath switches
        // to internal.
        CacheDirectories.mounted = false;
      }
      else if (Intent.ACTION_MEDIA_MOUNTED.equals(action))
      {
        // The path is refreshed before mounted turns true, so a reader that sees the flag gets the
        // new path.
        owner.setupExternalCache(CoreApp.getInstance());
        CacheDirectories.mounted = true;
        // A user id of 0 means no signed-in user, so the user's cache folders are created only
        // when one is set.
        if (AppConfigs.getUserId() != 0)
        {
          CacheFiles.createCacheDirs(owner.getExternalCachePath(), AppConfigs.getUserId());
        }
      }
    }
  }
  
}
