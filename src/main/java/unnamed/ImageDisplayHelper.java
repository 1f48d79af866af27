/*
 * Wraps Universal Image Loader. initImageLoader configures the global loader and must run before
 * the other methods. The display helpers, except displayImageRaw, build the full URL by prefixing
 * ServerConfig's photo domain to the cover path with each "__" replaced by "0". getCachedFilePath
 * and PrepackedImageLoader use that same string as the disk-cache key.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import java.io.File;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageDisplayHelper
{
  private static int getMemoryClassMb(Context context)
  {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    return am.getMemoryClass();
  }

  /**
   * The two-argument form always caches in memory and on disk.
   */
  private static DisplayImageOptions buildDisplayOptions(int defaultRes, int fallbackRes)
  {
    return buildDisplayOptions(defaultRes, fallbackRes, true);
  }

  private static DisplayImageOptions buildDisplayOptions(int defaultRes, int fallbackRes, boolean cache)
  {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    builder.showStubImage(defaultRes);
    if (cache)
    {
      builder.cacheInMemory(true);
      builder.cacheOnDisk(true);
    }
    builder.considerExifParams(true);
    builder.imageScaleType(ImageScaleType.EXACTLY);
    // Fallback images are set only for a positive resource id, so 0 means none.
    if (fallbackRes > 0)
    {
      builder.showImageForEmptyUri(fallbackRes);
      builder.showImageOnFail(fallbackRes);
    }
    return builder.build();
  }

  public static String getCachedFilePath(String cover)
  {
    // String.replace swaps every occurrence: cover "a__b.jpg" becomes domain + "a0b.jpg", and
    // "x____y" becomes "x00y". Returns null when the file is not on disk.
    File cachedFile = ImageLoader.getInstance().getDiskCache()
        .get(ServerConfig.getPhotoDomain() + cover.replace("__", "0"));
    return cachedFile == null ? null : cachedFile.getAbsolutePath();
  }

  public static void initImageLoader(Application application)
  {
    Logger.setLoggingEnabled(false);

    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);

    // Memory class is in megabytes; converted to bytes, a quarter goes to the memory cache, so 64
    // MB gives a 16 MB cache.
    int memClass = getMemoryClassMb(application) * 1024 * 1024;
    // Create global configuration and initialize ImageLoader with this configuration
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
        .memoryCacheExtraOptions(application.getResources().getDisplayMetrics().widthPixels, application.getResources()
            .getDisplayMetrics().heightPixels)
        .threadPoolSize(3)
        .threadPriority(3)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new DiskCacheFileNameGenerator())
        .diskCacheSize(50*1024*1024)
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .memoryCache(new LimitedSizeMemoryCache(memClass/4))
        .defaultDisplayImageOptions(builder.build()).build();
    ImageLoader.getInstance().init(config);
  }



  /**
   * The same resource serves as stub, empty-URI and failure image.
   */
  public static void displayImage(ImageView imageView, String cover, int resId)
  {
    ImageLoader.getInstance().displayImage(ServerConfig.getPhotoDomain() + cover.replace("__", "0"), imageView,
        buildDisplayOptions(resId, resId));
  }

  public static void displayImage(ImageView imageView, String cover, int resId, ImageLoadingListener listener)
  {
    ImageLoader.getInstance().displayImage(ServerConfig.getPhotoDomain() + cover.replace("__", "0"), imageView,
        buildDisplayOptions(resId, resId), listener);
  }

  public static void displayImageWithPlaceholder(ImageView imageView, String cover, int resId)
  {
    // The placeholder is set directly because this load uses the loader's default options, which
    // cache but show no stub.
    imageView.setImageResource(resId);

    ImageLoader.getInstance().displayImage(ServerConfig.getPhotoDomain() + cover.replace("__", "0"),
        new ImageViewTarget(imageView));
  }

  public static void displayImageRaw(ImageView imageView, String cover, int resId)
  {
    // The cover is used as the full URL with no domain or replacement, and nothing is cached.
    ImageLoader.getInstance().displayImage(cover, imageView, buildDisplayOptions(resId, resId, false));
  }
}
