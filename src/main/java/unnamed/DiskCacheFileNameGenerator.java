package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Names image cache files by the MD5 of their URL.
 */
public class DiskCacheFileNameGenerator extends Md5FileNameGenerator
{
}
