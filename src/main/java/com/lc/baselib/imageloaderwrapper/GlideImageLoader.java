/*
 * Carries out an ImageRequest through Glide. load resolves a RequestManager from the request's
 * owner, builds a RequestBuilder from the model type, applies the display and cache options,
 * attaches the listener bridge and starts the request. If there is no usable owner, or the model
 * type is not supported, it returns quietly and the listener gets no callback at all. Results
 * reach the listener through dispatchResource, which turns Glide's DataSource into
 * LoadListener.DataSource2.
 */
package com.lc.baselib.imageloaderwrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.lc.baselib.imageloaderwrapper.transform.RoundedCornersTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void load(@NonNull ImageRequest request, ImageView view, final LoadListener listener) {
        RequestManager requestManager = getRequestManager(request);
        if (requestManager == null) {
            return;
        }
        // Null only when the model is not a String, File or Integer and GIF mode is off.
        RequestBuilder requestBuilder = buildRequest(requestManager, request);
        if (requestBuilder == null) {
            return;
        }
        applyRequestOptions(requestBuilder, request);
        if (listener != null) {
            requestBuilder = requestBuilder.listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    listener.onError(e);
                    // Returning false lets Glide go on to its normal failure handling, such as
                    // showing the error drawable on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
                    // onResult comes before onProgress(100). The 0 is sent before into(), so a
                    // memory-cache hit that finishes inside into() still ends at 100.
                    dispatchResource(resource, dataSource, listener);
                    if (listener != null) {
                        listener.onProgress(100);
                    }
                    // Returning false lets Glide still deliver the resource to the view or target.
                    return false;
                }
            });
        }
        if (listener != null) {
            listener.onProgress(0);
        }
        if (view == null) {
            //当view为null的时候需要手动把图片加载到target，否则不能开启子线程加载
            requestBuilder.into(new SimpleTarget() {
                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                }
            });
        } else {
            requestBuilder.into(view);
        }
    }

    /**
     * Maps Glide's source by enum constant name, so DataSource2 needs a constant with every name
     * Glide's DataSource can report; valueOf throws IllegalArgumentException for a name it lacks.
     * A null resource is reported through onError, not onResult.
     */
    private static void dispatchResource(Object resource, DataSource dataSource, LoadListener listener) {
        if (listener == null) {
            return;
        }
        if (resource == null) {
            listener.onError(new Exception("resource is empty"));
            return;
        }
        LoadListener.LoadResult result = new LoadListener.LoadResult();
        result.dataSource = LoadListener.DataSource2.valueOf(dataSource.name());
        result.resource = resource;
        listener.onResult(result);
    }

    /**
     * 设置选项
     */
    private void applyRequestOptions(RequestBuilder requestBuilder, ImageRequest request) {
        RequestOptions options = new RequestOptions();
        // Resource IDs of zero or below count as unset and are skipped.
        if (request.getPlaceholderRes() > 0) {
            options = options.placeholder(request.getPlaceholderRes());
        }
        if (request.getErrorRes() > 0) {
            options = options.error(request.getErrorRes());
        }
        // MultiTransformation applies these in list order. For example, circleCrop together with
        // roundedCorners(10) crops to a circle first and then rounds the result.
        List transformationList = new ArrayList<>();
        //圆形
        if (request.isCircleCrop()) {
            transformationList.add(new CircleCrop());
        }
        if (request.isFitCenter()) {
            transformationList.add(new FitCenter());
        }
        if (request.isCenterCrop()) {
            transformationList.add(new CenterCrop());
        }
        if (request.isCenterInside()) {
            transformationList.add(new CenterInside());
        }
        //圆角
        if (request.getRoundedCornerRadius() > 0) {
            transformationList.add(new RoundedCornersTransform(request.getRoundedCornerRadius(), 0));
        }
        if(transformationList.size() > 0){
            options = options.transform(new MultiTransformation(transformationList));
        }
        if (request.isDiskCacheDisabled()) {
            options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (request.isSkipMemoryCache()) {
            options = options.skipMemoryCache(true);
        }
        // Both dimensions must be positive; size(200, 0) leaves Glide to size the image from the
        // target.
        if (request.getHeight() > 0 && request.getWidth() > 0) {
            options = options.override(request.getWidth(), request.getHeight());
        }
        options = request.getDecodeFormat() != null ? options.format(request.getDecodeFormat()) : options;
        requestBuilder.apply(options);
    }

    private RequestBuilder buildRequest(RequestManager requestManager, ImageRequest request) {

        Object model = request.getModel();
        // A null model becomes an empty String, so it goes down the String branch and does not
        // return a null builder.
        if (model == null) {
            model = "";
        }
        // With GIF mode on, the model is loaded onto the asGif builder. Otherwise
        // requestManager.load starts a default Drawable request.
        RequestBuilder requestBuilder = request.isGifEnabled() ? requestManager.asGif() : null;
        //资源类型
        if (model instanceof String) {
            String url = (String) model;
            requestBuilder = requestBuilder == null ? requestManager.load(url) : requestBuilder.load(url);
        } else if (model instanceof File) {
            File file = (File) model;
            requestBuilder = requestBuilder == null ? requestManager.load(file) : requestBuilder.load(file);
        } else if (model instanceof Integer) {
            Integer resourceId = (Integer) model;
            requestBuilder = requestBuilder == null ? requestManager.load(resourceId) : requestBuilder.load(resourceId);
        }
        return requestBuilder;

    }

    /**
     * Returns null for a destroyed Activity or a detached or unattached Fragment; Glide.with throws
     * for a destroyed Activity and for a Fragment with no activity.
     */
    private RequestManager getRequestManager(ImageRequest request) {
        Object owner = request.getContext();
        if (owner == null) {
            return null;
        }
        RequestManager requestManager = null;
        // Activity is tested before Context because an Activity is also a Context, and only the
        // Activity branch does the destroyed check.
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            // isDestroyed exists only from API 17, so on older devices a destroyed Activity is not
            // filtered out here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return null;
            }
            requestManager = Glide.with((Activity) owner);
        } else if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            if (fragment.isDetached() || fragment.getActivity() == null) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed()) {
                return null;
            }
            requestManager = Glide.with((Fragment) owner);
        } else if (owner instanceof Context) {
            requestManager = Glide.with((Context) owner);
        }
        return requestManager;
    }
}
