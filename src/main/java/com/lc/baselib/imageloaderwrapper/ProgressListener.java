/*
 * Progress callback; GlideImageLoader reports only 0 at start and 100 on success.
 */
package com.lc.baselib.imageloaderwrapper;

public interface ProgressListener {

    //进度修改回调
    void onProgress(int progress);
}
