/*
 * Builds Glide's LRU disk cache in a named folder under the app's internal cache dir, capped at
 * diskCacheSize bytes. The folder is resolved only when Glide asks for it, not in the constructor.
 */
package com.lc.baselib.imageloaderwrapper.cache;

import android.content.Context;

import java.io.File;

/**
 * Glide's LRU disk cache in the folder diskCacheName under the app's internal cache dir.
 */
public class DiskLruCacheFactory extends com.bumptech.glide.load.engine.cache.DiskLruCacheFactory implements DiskCacheBuilder {

    public DiskLruCacheFactory(final Context context, final String diskCacheName, long diskCacheSize) {
        super(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                File cacheDirectory = context.getCacheDir();
                if (cacheDirectory == null) {
                    return null;
                }
                return new File(cacheDirectory, diskCacheName);
            }
        }, diskCacheSize);
    }
}
