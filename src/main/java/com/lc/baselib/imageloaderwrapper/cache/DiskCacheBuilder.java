package com.lc.baselib.imageloaderwrapper.cache;

import com.bumptech.glide.load.engine.cache.DiskCache;

/**
 * A Glide disk cache factory; build() opens the cache it describes.
 */
public interface DiskCacheBuilder extends DiskCache.Factory {
}
