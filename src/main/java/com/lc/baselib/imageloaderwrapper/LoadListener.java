/*
 * Callbacks that GlideImageLoader calls for a load: onProgress(0) before starting, then onResult
 * and onProgress(100) on success, or onError on failure or when the resource is null. LoadResult
 * carries the decoded resource and the source it came from. DataSource2 is filled by matching
 * Glide's DataSource constant names, so its names must stay the same as Glide's.
 */
package com.lc.baselib.imageloaderwrapper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

//图片加载结果监听
public interface LoadListener extends ProgressListener {

    //成功
    void onResult(LoadResult result);

    //失败
    void onError(Exception e);

    class LoadResult {
        //来源
        DataSource2 dataSource;
        //资源
        Object resource;


        /**
         * Returns the bitmap of a BitmapDrawable or the first frame of a GifDrawable, and null for
         * any other resource type.
         */
        public Bitmap getBitmap() {
            Object resource = this.resource;
            if (resource instanceof BitmapDrawable) {
                return ((BitmapDrawable) resource).getBitmap();
            } else if (resource instanceof GifDrawable) {
                return ((GifDrawable) resource).getFirstFrame();
            } else {
                return null;
            }
        }
    }

    //文件来源
    enum DataSource2 {
        //本地
        LOCAL,
        //远程地址
        REMOTE,
        //数据缓存目录，还没有经过Decode和Transform和Encode
        DATA_DISK_CACHE,
        //经过Decode和Transform和Encode的缓存
        RESOURCE_DISK_CACHE,
        //Memory缓存
        MEMORY_CACHE
    }
}
