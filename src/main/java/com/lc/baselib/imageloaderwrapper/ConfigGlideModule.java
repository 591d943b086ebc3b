/*
 * Configures Glide once it starts, using whatever ImageConfig is stored in
 * ImageLoaderManager.config at that moment. registerComponents swaps Glide's network loader for
 * one built on OkHttp, and applyOptions sets cache sizes. Glide reads these settings only when it
 * initializes, so ImageLoaderManager.setConfig has to run before Glide is first used. A null
 * config, or zero or empty values in it, leaves Glide's own defaults in place.
 */
package com.lc.baselib.imageloaderwrapper;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import com.lc.baselib.imageloaderwrapper.cache.DiskCacheBuilder;
import com.lc.baselib.imageloaderwrapper.cache.DiskLruCacheFactory;
import com.lc.baselib.imageloaderwrapper.okhttp.OkHttpLoaders;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class ConfigGlideModule implements GlideModule {


    /**
     * Set only when applyOptions configures a disk cache, and null otherwise; the same object is
     * handed to Glide and to DiskCacheManager.
     */
    public DiskCacheBuilder diskCache = null;

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient.Builder okhttpClientBuilder;
        // Reuses the app's OkHttp builder when the config supplies one, so its interceptors and
        // timeouts also apply to image requests; otherwise a bare client is built.
        if (ImageLoaderManager.config != null && ImageLoaderManager.config.getOkHttpClientBuilder() != null) {
            okhttpClientBuilder = ImageLoaderManager.config.getOkHttpClientBuilder();
        } else {
            okhttpClientBuilder = new OkHttpClient.Builder();
        }
        OkHttpClient okClient = okhttpClientBuilder.build();
        // Replaces Glide's default loader for GlideUrl models, which covers http and https string
        // URLs, so those bytes come from okClient.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpLoaders.OkHttpUrlLoaderFactory(okClient));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        if(ImageLoaderManager.config != null){
            ImageConfig config = ImageLoaderManager.config;
            int memoryCacheSize = config.getMemoryCacheSize();
            if (memoryCacheSize > 0) {
                builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
            }

            int bitmapPoolSize = config.getBitmapPoolSize();
            if (bitmapPoolSize > 0) {
                builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
            }

            int diskCacheSize = config.getDiskCacheSize();
            String diskCacheName = config.getDiskCacheName();
            // A disk cache is set up when either the size or the name is given, and the missing
            // value is filled from Glide's factory defaults. For example, size 0 with name
            // "images" gives Glide's default size in a directory called "images".
            if (diskCacheSize > 0 || !TextUtils.isEmpty(diskCacheName)) {
                if (diskCacheSize <= 0) {
                    //默认250MB
                    diskCacheSize = DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE;
                }
                if (TextUtils.isEmpty(diskCacheName)) {
                    diskCacheName = DiskCache.Factory.DEFAULT_DISK_CACHE_DIR;
                }
                diskCache = new DiskLruCacheFactory(context, diskCacheName, diskCacheSize);
                builder.setDiskCache(diskCache);
                DiskCacheManager.getInstance().initDiskCache(diskCache);
            }

        }

    }

}
