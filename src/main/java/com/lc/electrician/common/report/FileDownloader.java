/*
 * Resumable download singleton, keyed by the MD5 of the URL. download writes into a temporary file
 * named after that key, in the target's folder, and starts from that file's current length. On
 * success it renames the temporary file to the requested path. requestsByKey marks a download as
 * in flight, and listenersByKey holds the one listener that receives its callbacks; both entries
 * are dropped when the request fails or succeeds.
 */
package com.lc.electrician.common.report;

import com.lc.electrician.App;

import java.io.File;
import java.util.HashMap;

import okhttp3.Request;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.request.DownloadRequest;
import com.lc.baselib.net.request.ResultCallback;
import com.lc.baselib.util.HashUtil;
import com.lc.baselib.util.StorageUtil;

public class FileDownloader {
    private static FileDownloader instance = new FileDownloader();

    public static FileDownloader getInstance() {
        return instance;
    }

    private HashMap<String, DownloadRequest> requestsByKey = new HashMap<>();
    private HashMap<String, DownloadListener> listenersByKey = new HashMap<>();

    public void download(final String url, final String path, final DownloadListener listener) {
        try {
            final String key = HashUtil.md5(url);
            // A second call for a URL that is already in flight starts nothing and only replaces
            // the listener, so the earlier listener gets no further callbacks.
            if (requestsByKey.containsKey(HashUtil.md5(url))) {
                listenersByKey.put(key, listener);
                return;
            }

            String name = key + ".p";
            // The folder keeps the trailing slash. For example, /a/b/app.apk gives /a/b/ and a
            // temporary file /a/b/<md5>.p; a path without a slash gives an empty folder.
            String folder = path.substring(0, path.lastIndexOf("/") + 1);
            StorageUtil.getFile(App.getInstance(), folder + name);
            // Bytes left from an earlier attempt, passed to createDownload as the resume offset.
            final long bytesReaded = fileLength(folder + name);
            DownloadRequest request = HttpHelper.getInstance().createDownload(url,
                folder, name, bytesReaded,
                new ResultCallback<String>() {
                    /**
                     * 下载进度，加上之前已下载的字节数
                     */
                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        // Adds the resume offset: with 400 bytes already on disk, 100 of 600
                        // reported here reaches the listener as 500 of 1000.
                        if (listenersByKey.containsKey(key)) {
                            DownloadListener listener = listenersByKey.get(key);
                            if (listener != null) {
                                listener.onProgress(currentBytes + bytesReaded, totalBytes + bytesReaded);
                            }
                        }
                    }

                    /**
                     * 失败回调
                     */
                    @Override
                    public void onFailure(Request call, Exception e) {
                        // The containsKey check lets each key report its end only once.
                        if (requestsByKey.containsKey(key)) {
                            requestsByKey.remove(key);
                            DownloadListener listener = listenersByKey.get(key);
                            if (listener != null) {
                                listener.onFailure(e);
                            }
                            listenersByKey.remove(key);
                        }
                    }

                    /**
                     * 成功回调
                     */
                    @Override
                    public void onSuccess(String response) {
                        if (requestsByKey.containsKey(key)) {
                            requestsByKey.remove(key);
                            DownloadListener listener = listenersByKey.get(key);
                            if (listener != null) {
                                // response is taken as the path of the downloaded temporary file.
                                File file = new File(response);
                                File targetFile = StorageUtil.getFile(App.getInstance(), path);
                                // If the target file cannot be obtained, the listener gets
                                // onFailure with null, and any exception it throws there is
                                // swallowed.
                                if (targetFile == null) {
                                    try {
                                        listener.onFailure(null);
                                    } catch (Exception ex) {
                                    }
                                    listenersByKey.remove(key);
                                    return;
                                }
                                file.renameTo(targetFile);
                                listener.onSuccess(targetFile);
                            }

                            listenersByKey.remove(key);
                        }
                    }
                }
            );
            // Registered only after createDownload returns; any exception in this method is
            // printed, and the listener is then never registered.
            requestsByKey.put(key, request);
            listenersByKey.put(key, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file counts as 0 bytes, so the download starts from the beginning.
     */
    public long fileLength(String file) {
        File f = new File(file);
        if (f.exists()) {
            return f.length();
        } else {
            return 0;
        }
    }

    public interface DownloadListener {
        public void onProgress(long bytesReaded, long totalBytes);

        public void onSuccess(File file);

        public void onFailure(Throwable e);
    }
}
