/*
 * Exposes Glide's OkHttp URL loader factory under this package, so image loads can go through a
 * caller-supplied OkHttpClient with its own settings.
 */
package com.lc.baselib.imageloaderwrapper.okhttp;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import okhttp3.OkHttpClient;

/**
 * Glide model loaders that fetch through OkHttp.
 */
public class OkHttpLoaders {

    /**
     * Loads GlideUrl models as InputStreams with the given client (Glide's OkHttp integration).
     */
    public static class OkHttpUrlLoaderFactory extends OkHttpUrlLoader.Factory {

        public OkHttpUrlLoaderFactory(OkHttpClient client) {
            super(client);
        }
    }
}
