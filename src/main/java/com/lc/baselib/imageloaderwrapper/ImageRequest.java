/*
 * Describes one image load. ImageRequestBuilder collects the model, placeholders, shape, size,
 * format and cache flags, and its start and into methods freeze them into an ImageRequest and pass
 * it to ImageLoaderManager.imageLoader. The owner is held through weak references, so a pending
 * request does not keep an Activity or Context reachable. When the owner has been collected,
 * getContext returns null and GlideImageLoader skips the load without calling the listener.
 */
package com.lc.baselib.imageloaderwrapper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.DecodeFormat;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageRequest {

    private WeakReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    private Object model;
    private int placeholderRes;
    private int errorRes;
    private boolean gifEnabled;
    private int roundedCornerRadius;
    private boolean circleCrop;
    private boolean skipMemoryCache;
    private boolean diskCacheDisabled;
    private boolean centerCrop;
    private boolean centerInside;
    private boolean fitCenter;
    private int width;
    private int height;
    private DecodeFormat decodeFormat;


    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isCenterInside() {
        return centerInside;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isDiskCacheDisabled() {
        return diskCacheDisabled;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    /**
     * Returns the first live referent in the order Activity, Fragment, Context. A builder's
     * Context that is actually an Activity still gets the destroyed check in GlideImageLoader,
     * because that check tests the runtime type.
     */
    public Object getContext() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null){
                return activity;
            }
        }
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null){
                return fragment;
            }
        }
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null){
                return context;
            }
        }
        return null;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public boolean isGifEnabled() {
        return gifEnabled;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public int getRoundedCornerRadius() {
        return roundedCornerRadius;
    }

    public Object getModel() {
        return model;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public DecodeFormat getDecodeFormat() {
        return decodeFormat;
    }


    public ImageRequest(ImageRequestBuilder builder) {
        this.contextRef = builder.contextRef;
        this.activityRef = builder.activityRef;
        this.fragmentRef = builder.fragmentRef;
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.gifEnabled = builder.gifEnabled;
        this.circleCrop = builder.circleCrop;
        this.roundedCornerRadius = builder.roundedCornerRadius;
        this.model = builder.model;
        this.diskCacheDisabled = builder.diskCacheDisabled;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.centerCrop = builder.centerCrop;
        this.centerInside = builder.centerInside;
        this.fitCenter = builder.fitCenter;
        this.width = builder.width;
        this.height = builder.height;
        this.decodeFormat = builder.decodeFormat;

    }

    /**
     * Reached only through the builder's start and into methods.
     */
    private void doLoad(ImageView view, LoadListener listener) {
        ImageLoaderManager.imageLoader.load(this, view, listener);
    }

    public static class ImageRequestBuilder {
        private WeakReference<Context> contextRef;
        private WeakReference<Activity> activityRef;
        private WeakReference<Fragment> fragmentRef;

        private Object model;
        private int placeholderRes;
        private int errorRes;
        private boolean gifEnabled;
        private int roundedCornerRadius;
        private boolean circleCrop;
        private boolean skipMemoryCache;
        private boolean diskCacheDisabled;
        private boolean centerCrop;
        private boolean centerInside;
        private boolean fitCenter;
        private int width;
        private int height;
        private DecodeFormat decodeFormat;

        /**
         * A null context produces a reference whose get() is null, so the load is later skipped.
         */
        public ImageRequestBuilder(Context context){
            this.contextRef = new WeakReference<Context>(context);
        }

        //设置指定资源的占位图
        public ImageRequestBuilder placeholder(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }
        //设置圆角(解码了Bitmap之后)
        public ImageRequestBuilder roundedCorners(int roundedCornerRadius) {
            this.roundedCornerRadius = roundedCornerRadius;
            return this;
        }

        public ImageRequestBuilder load(@NonNull String url) {
            if (!TextUtils.isEmpty(url) && url.startsWith("file://")) {
                this.model = new File(url.substring(7, url.length()));
            } else {
                this.model = url;
            }
            return this;
        }

        public ImageRequestBuilder loadResource(@DrawableRes int resourceId) {
            // Stored as an Integer, which sends GlideImageLoader down its resource-ID branch.
            this.model = resourceId;
            return this;
        }

        //设置宽高
        public ImageRequestBuilder size(int width,int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        //格式
        public ImageRequestBuilder format(Bitmap.Config config) {
            // A null config also takes the RGB_565 branch, since null never equals ARGB_8888.
            if(config == Bitmap.Config.ARGB_8888){
                this.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
            }else{
                //其余格式均按RGB_565解码
                this.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565;
            }
            return this;
        }

        public void start() {
            // With no view and no listener, GlideImageLoader loads into a target that ignores the
            // result.
            ImageRequest request = new ImageRequest(this);
            request.doLoad(null, null);
        }
        //直接加载到控件中
        public void into(@NonNull ImageView view) {
            view.setTag(null);
            ImageRequest request = new ImageRequest(this);
            request.doLoad(view, null);
        }
        //加载到控件中，并将结果返回给listener
        public void into(@NonNull ImageView view, LoadListener listener) {
            view.setTag(null);
            ImageRequest request = new ImageRequest(this);
            request.doLoad(view,listener);
        }

    }

}
