/*
 * Uploads files to UPLOAD_PIC_URL under the form field "pic". uploadPic sends one file in the
 * background, calls onStart and onFinish around it, and reports the returned URL only when it is
 * non-empty. uploadPics runs on its own thread and uploads each path one at a time in order. It
 * reuses any non-empty URL at the same index of uploadedUrls and compresses image files first. It
 * then sends onUploaded on the main handler with a result list that lines up with paths by index.
 */
package com.lc.electrician.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.request.HttpClient;
import com.lc.baselib.util.ImageUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.App;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.UpPicRes;
import com.lc.electrician.common.callback.DualCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicUploader {

    public interface UploadSuccessCallback extends DualCallback {
        void onUploadSuccess(String url);
    }

    public static void uploadPic(Context context, String path, final UploadSuccessCallback callback) {
        // An empty path returns with no callback at all, not even onStart.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (callback != null) {
            callback.onStart();
        }

        BaseReq req = new BaseReq();
        req.addFileParam("pic", new File(path));
        req.targetUrl = ApiUrls.UPLOAD_PIC_URL;
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<UpPicRes>() {
            @Override
            public void onSuccess(UpPicRes response) throws Exception {
                if (callback != null) {
                    callback.onFinish();
                    // A response without a result ends with onFinish alone, the same as onError,
                    // so the caller sees no URL in either case.
                    if (response != null && !TextUtils.isEmpty(response.result)) {
                        callback.onUploadSuccess(response.result);
                    }
                }
            }

            @Override
            public void onError(int errorCode, Object msg) {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public interface UploadBatchCallback extends DualCallback {
        void onUploaded(int code, ArrayList<String> urls);
    }

    public static void uploadPics(final Context context, final List<String> paths, final List<String> uploadedUrls, final UploadBatchCallback callback) {
        // No paths means no onStart and no onUploaded.
        if (ListUtils.size(paths) == 0) {
            return;
        }

        if (callback != null) {
            callback.onStart();
        }

        // A worker thread is used because postSync below blocks until each upload finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                int uploadedSize = ListUtils.size(uploadedUrls);
                int finished = 0;
                final ArrayList<String> result = new ArrayList<>();
                ArrayList<String> processedFiles = new ArrayList<>();
                final int size = ListUtils.size(paths);
                for (int i = 0; i < size; i++) {
                    // Slots start as "" so result keeps the length and order of paths. Example:
                    // paths [a, b, c], uploadedUrls [u1, ""], and b fails: a is reused, c uploads
                    // as u3, so result is [u1, "", u3], finished is 2 and code stays 0.
                    result.add("");
                    processedFiles.add("");

                    // 已经上传过的跳过
                    if (i < uploadedSize) {
                        String url = uploadedUrls.get(i);
                        // 已经上传过的，跳过
                        if (!TextUtils.isEmpty(url)) {
                            finished++;
                            result.set(i, url);
                            continue;
                        }
                    }

                    String fileName = paths.get(i);
                    // Only files whose MIME type starts with "image/" are compressed; other files
                    // are sent as they are.
                    String type = StorageUtil.getMimeType(new File(fileName));
                    if (!TextUtils.isEmpty(type) && type.startsWith("image/")) {
                        try {
                            // If compression throws, fileName keeps the original path and that
                            // file is uploaded uncompressed.
                            fileName = ImageUtils.getCompressedPath(App.getInstance(), fileName);
                        } catch (Throwable e) {}
                    }

                    BaseReq req = new BaseReq();
                    req.addFileParam("pic", new File(fileName));
                    req.targetUrl = ApiUrls.UPLOAD_PIC_URL;
                    // Blocks this thread; a null response or an empty result leaves the slot ""
                    // and does not count toward finished.
                    UpPicRes response = HttpHelper.getInstance().postSync(context, req, UpPicRes.class);

                    if (response != null && !TextUtils.isEmpty(response.result)) {
                        finished++;
                        result.set(i, response.result);
                    }
                }

                // Code 1 only when every slot holds a URL, reused or new; a caller can pass result
                // back as uploadedUrls to retry only the empty slots.
                if (finished == size) {
                    code = 1;
                }

                final int resultCode = code;
                // onUploaded runs on the main handler and is the only completion signal here; this
                // method never calls onFinish.
                HttpClient.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onUploaded(resultCode, result);
                        }
                    }
                });
            }
        }).start();
    }
}
