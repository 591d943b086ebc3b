/*
 * Contract for the image backend; ImageLoaderManager holds a GlideImageLoader as the instance that
 * ImageRequest calls.
 */
package com.lc.baselib.imageloaderwrapper;

import android.widget.ImageView;

import androidx.annotation.NonNull;

public interface ImageLoader {

    void load(@NonNull ImageRequest request, ImageView imageView, LoadListener listener);
}
