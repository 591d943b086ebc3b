/*
 * Downloads a response body into the file destDir + fileName through the redirect-following
 * client. enqueue and execute both hand the response to writeToFile, which returns the saved
 * file's absolute path, or an empty string for a 4xx/5xx status that enqueue then reports as a
 * failure. The file is appended to only when the response carries a Content-Range header;
 * otherwise it is recreated from zero. During the copy a main-thread runnable reads
 * downloadedBytes to report progress, and the finally block stops it.
 */
package com.lc.baselib.net.request;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadRequest extends GetRequest{
    private String destDir;
    private String fileName;
    /**
     * Kept in a field so the runnable can re-post itself and the finally block can remove it from
     * the main handler.
     */
    Runnable progressRunnable = null;
    /**
     * Bytes read by the copy loop, written on the network thread and read by the progress runnable
     * on the main thread.
     */
    private long downloadedBytes =0;
    protected DownloadRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String fileName, String destDir) {
        super(url, tag, params, headers);
        this.fileName=fileName;
        this.destDir = destDir;
    }

    @Override
    public void enqueue(final ResultCallback callback) {
        prepare(callback);

        followRedirectClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                httpClient.notifyFailure(call.request(), e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    String destFileDir = writeToFile(response, callback);

                    // An empty path means writeToFile saw a 4xx/5xx status; the response's
                    // toString becomes the failure message.
                    if (TextUtils.isEmpty(destFileDir)){
                        HttpClient.getInstance().notifyFailure(response.request(),new IOException(response.toString()),callback);
                    }else{
                        HttpClient.getInstance().notifySuccess(destFileDir,callback);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    HttpClient.getInstance().notifyFailure(response.request(),e,callback);
                }
            }
        });

    }

    @Override
    public <T> T execute(Class<T> clazz) throws IOException {
        Response response = followRedirectClient.newCall(request).execute();
        // Without a callback no progress runnable is posted; the String path, or an empty string
        // on a 4xx/5xx status, is cast to T.
        return (T) writeToFile(response,null);
    }

    public String writeToFile(Response response, final ResultCallback callback) throws IOException {
        // An error status, e.g. 404, closes the response and leaves any existing file untouched.
        if (response.code() >= 400 && response.code() <= 599) {
            response.close();
            return "";
        }

        InputStream inputStream = null;
        RandomAccessFile raf = null;
        byte[] buffer = new byte[1024 * 4];

        try {
            //写失败 清空重新下载
            try {
                raf = new RandomAccessFile(destDir + fileName, "rwd");
            } catch (Exception e) {
                e.printStackTrace();
                File file = new File(destDir + fileName);
                File file2 = new File(destDir + fileName+1);
                if (file.exists()) {
                    file.renameTo(file2);
                }
                file2.delete();
                raf = new RandomAccessFile(destDir + fileName, "rwd");
            }
            // The current file length is the resume offset.
            long length = raf.length();
            inputStream = response.body().byteStream();

            //获取到文件总长度
            final long totalLength = response.body().contentLength();
            //判断是否宕机继传
            if (TextUtils.isEmpty(response.header("Content-Range"))) {
                // Without a Content-Range header the body is taken as the whole file, so the old
                // file is deleted and writing restarts at offset 0.
                raf.close();
                File file = new File(destDir + fileName);
                if (file.exists()) {
                    file.delete();
                }
                raf = new RandomAccessFile(destDir + fileName, "rwd");
                length = 0;
            }

            //设置开始位置
            raf.seek(length);

            if (callback != null) {

                // Reports every 300 ms until downloadedBytes / totalLength is exactly 1.0f; for
                // 4096 of 8192 bytes the ratio is 0.5 and it posts again.
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(downloadedBytes, totalLength);
                        if (downloadedBytes*1.0f / totalLength!=1.0f){
                            httpClient.getMainHandler().postDelayed(progressRunnable, 300);
                        }
                    }
                };
                httpClient.getMainHandler().post(progressRunnable);
            }

            int l = -1;

            // read fills up to 4096 bytes per pass and returns -1 at the end of the body.
            while ((l = inputStream.read(buffer)) != -1) {
                downloadedBytes += l;
                //写入到文件
                raf.write(buffer, 0, l);
            }

            return new File(destDir, fileName).getAbsolutePath();
        }finally {
            try {
                // The progress runnable is removed and the streams closed whether the copy finished
                // or threw.
                httpClient.getMainHandler().removeCallbacks(progressRunnable);
                if (inputStream != null) {
                    inputStream.close();
                }
                if (raf != null) {
                    raf.close();
                }
            }catch (IOException ignored){

            }

        }
    }
}
