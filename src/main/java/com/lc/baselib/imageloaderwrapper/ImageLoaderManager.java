/*
 * Static entry point: newRequest starts a request builder, imageLoader is the backend every
 * request runs through, and config holds the settings ConfigGlideModule reads.
 */
package com.lc.baselib.imageloaderwrapper;

import android.content.Context;

import androidx.annotation.NonNull;

public class ImageLoaderManager {


    static ImageLoader imageLoader = new GlideImageLoader();

    /**
     * Null until setConfig is called. Glide then keeps all its defaults and uses a plain OkHttp
     * client.
     */
    static ImageConfig config;

    public static void setConfig(@NonNull ImageConfig config) {
        ImageLoaderManager.config = config;
    }


    /**
     * @param context 入参需要最好是Activity或Fragment，普通的Context的话，会影响内存回收或图片回调
     */
    public static ImageRequest.ImageRequestBuilder newRequest(Context context) {
        return new ImageRequest.ImageRequestBuilder(context);
    }
}
