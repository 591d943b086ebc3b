/*
 * Global image settings, immutable once built by ImageConfigBuilder and installed with
 * ImageLoaderManager.setConfig. ConfigGlideModule reads them when Glide initializes. Sizes are in
 * bytes, and a size of zero or less, or an empty disk cache name, means that Glide's default is
 * kept for that setting. A null OkHttp builder makes ConfigGlideModule create a plain client.
 */
package com.lc.baselib.imageloaderwrapper;

import com.bumptech.glide.load.DecodeFormat;

import okhttp3.OkHttpClient;

public class ImageConfig {
    //内存缓存大小，单位bytes
    private int memoryCacheSize;
    //BitmapPool 大小，单位bytes
    private int bitmapPoolSize;
    //磁盘缓存目录名
    private String diskCacheName;
    //磁盘缓存大小，单位bytes
    private int diskCacheSize;
    //自定义or复用okhttp
    private OkHttpClient.Builder okHttpClientBuilder;

    //默认的图片解码格式
    private DecodeFormat decodeFormat;

    /**
     * Copies each builder field. The OkHttp builder is shared by reference, not copied, so later
     * changes to it are still visible when Glide builds the client.
     */
    public ImageConfig(ImageConfigBuilder builder) {
        this.memoryCacheSize = builder.memoryCacheSize;
        this.bitmapPoolSize = builder.bitmapPoolSize;
        this.diskCacheName = builder.diskCacheName;
        this.diskCacheSize = builder.diskCacheSize;
        this.okHttpClientBuilder = builder.okHttpClientBuilder;
        this.decodeFormat = builder.decodeFormat;
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public int getBitmapPoolSize() {
        return bitmapPoolSize;
    }


    public int getDiskCacheSize() {
        return diskCacheSize;
    }

    public String getDiskCacheName() {
        return diskCacheName;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return okHttpClientBuilder;
    }

    public static class ImageConfigBuilder {
        /**
         * Unset fields stay 0 or null, and ConfigGlideModule treats those as meaning Glide's
         * defaults.
         */
        private OkHttpClient.Builder okHttpClientBuilder;
        private int memoryCacheSize;
        private int bitmapPoolSize;
        private String diskCacheName;
        private int diskCacheSize;
        private DecodeFormat decodeFormat;

        public ImageConfigBuilder setMemoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * An empty or null name with a positive size makes ConfigGlideModule use Glide's default
         * cache directory.
         */
        public ImageConfigBuilder setDiskCacheName(String diskCacheName) {
            this.diskCacheName = diskCacheName;
            return this;
        }

        /**
         * A size of zero or less, with a non-empty name, falls back to Glide's default disk cache
         * size.
         */
        public ImageConfigBuilder setDiskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
