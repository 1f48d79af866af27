/*
 * Gives the Universal Image Loader's LRU-limited memory cache its byte limit through the one
 * constructor.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;

/**
 * Memory cache of decoded images, up to the given number of bytes, least recently used out first.
 */
public class LimitedSizeMemoryCache extends LRULimitedMemoryCache
{
    public LimitedSizeMemoryCache(int maxBytes)
    {
        super(maxBytes);
    }
}
