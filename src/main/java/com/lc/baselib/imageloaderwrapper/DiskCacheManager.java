/*
 * Process-wide holder for a disk cache built from the factory that ConfigGlideModule passes in,
 * created lazily on first getInstance call.
 */
package com.lc.baselib.imageloaderwrapper;

import com.bumptech.glide.load.engine.cache.DiskCache;

import com.lc.baselib.imageloaderwrapper.cache.DiskCacheBuilder;

/**
 * 文件缓存相关操作管理类，接入的App可以不使用此类
 */
public class DiskCacheManager {

    private static DiskCacheManager instance;
    /**
     * Static, so each initDiskCache call replaces the cache for every caller; it stays null until
     * a disk cache is configured.
     */
    private static DiskCache diskCache;

    public static DiskCacheManager getInstance() {
        if (instance == null) {
            instance = new DiskCacheManager();
        }
        return instance;
    }

    public void initDiskCache(DiskCacheBuilder builder) {
        diskCache = builder.build();
    }
}
