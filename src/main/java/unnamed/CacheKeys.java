package unnamed;

import java.util.Comparator;

/**
 * Generator for memory cache keys. Generates keys for {@link android.graphics.Bitmap Bitmap} images stored in memory
 * cache.
 */
public final class CacheKeys {
    /**
     * Generates memory cache key for image URI + size. Builds key with the template <b>
     * [imageUri]_[targetWidth]x[targetHeight]</b>
     *
     * @param imageUri         Image's URI
     * @param targetSize Image's target size for memory caching
     * @return Result key
     */
    public static String generateKey( String imageUri, ImageSize targetSize ) {
        // E.g. "img.png" with target 200x100 gives "img.png_200x100". Each target size of one URI
        // gets its own key.
        return new StringBuilder( imageUri ).append( "_" ).append( targetSize.getWidth() ).append( "x" ).append( targetSize.getHeight() ).toString();
    }

    public static Comparator createComparator() {
        return new CacheKeyComparator();
    }
}
