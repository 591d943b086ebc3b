/*
 * Sends HTTP requests described by a RequestCfgBean through the shared HttpClient, either
 * asynchronously with a ResponseCallback or synchronously returning an object parsed by the
 * builder. On the async path, doRequest turns the bean into JSON, builds headers and a body that
 * depend on the method and bean type, and enqueues the request. Its ResultCallback passes the raw
 * text to handleResponse, which parses it into the callback's generic type and posts success or
 * error to the main handler. Failures go through handleFailure, which stamps the bean's end time
 * and success flag, notifies the optional RequestListener and picks a message to show. One static
 * instance holds the listener, so setListener affects every later request.
 */
package com.lc.baselib.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lc.baselib.R;
import com.lc.baselib.net.bean.BaseFormRequest;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.RequestCfgBean;
import com.lc.baselib.net.request.DownloadRequest;
import com.lc.baselib.net.request.HttpClient;
import com.lc.baselib.net.request.HttpMethod;
import com.lc.baselib.net.request.HttpRequest.RequestBuilder;
import com.lc.baselib.net.request.ResultCallback;
import com.lc.baselib.util.DeviceUtils;
import com.lc.baselib.util.Logger;
import com.lc.baselib.util.NumberUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class HttpHelper {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = "b";
    /**
     * Created eagerly; all callers share this instance and therefore its listener.
     */
    private static HttpHelper instance = new HttpHelper();
    /**
     * Optional hook; every use below is guarded by a null check, so requests still run without it.
     */
    private RequestListener listener;

    public static HttpHelper getInstance() {
        return instance;
    }

    /**
     * Replaces the listener for all later requests; runnables already posted read this field when
     * they run, so they see the new value.
     */
    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the outcome arrives only through callback, and passing null callback still
     * sends the request.
     */
    public <T> void postAsync(Context context, RequestCfgBean bean, ResponseCallback<T> callback) {
        doRequest(context, HttpMethod.HTTP_POST, bean, callback);
    }

    /**
     * Blocks the calling thread; returns null for a null context, an empty targetUrl or an
     * IOException.
     */
    public <T> T postSync(Context context, RequestCfgBean bean, Class<T> responseClass) {
        return doRequestSync(context, HttpMethod.HTTP_POST, bean, responseClass);
    }

    /**
     * A null context or an empty targetUrl drops the request silently, without any callback; bean
     * itself must not be null because targetUrl is read from it.
     */
    private <T> void doRequest(final Context context, HttpMethod method, RequestCfgBean bean, final ResponseCallback<T> callback) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(bean.targetUrl)) {
            return;
        }
        // The whole bean is serialized: it is logged, used as the body of plain POST and PUT
        // requests, and passed to handleFailure as the request arguments.
        final String json = GsonHelper.getInstance().toJson(bean);
        final String url = bean.targetUrl;
        if (Logger.enabled) {
            Logger.warn(LOG_TAG, "REQUEST: " + url + "?jsdata=" + json);
        }
        // The WebView user agent is used only when the bean asks for it; otherwise the literal
        // "android" is sent.
        String userAgent = bean.useWebViewUserAgent ? DeviceUtils.getUserAgent(context) : "android";
        // Paired with endTime, which handleResponse or handleFailure sets, so the listener can
        // compute the request duration.
        bean.startTime = System.currentTimeMillis();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(HttpHelper.HEAD_USER_AGENT, userAgent);
        if (bean.headMap != null && !bean.headMap.isEmpty()) {
            // Added after the default, so a headMap entry named "User-Agent" replaces the value
            // chosen above.
            headerMap.putAll(bean.headMap);
        }
        RequestBuilder builder = new RequestBuilder()
                .setUrl(url)
                .setHeaders(headerMap)
                .setTag(url);
        ResultCallback<String> httpCallback = new ResultCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Logger.info(true, LOG_TAG, url + ":response>>>>>>" + e.toString());
                // The failure is recorded and the listener notified before the caller hears of it;
                // exceptions thrown by the caller's onError are swallowed.
                handleFailure(context, json, e, bean);
                if (callback != null) {
                    try {
                        callback.onError(ResponseCallback.NET_ERROR, e);
                    } catch (Exception e2) {
                    }
                }
            }

            @Override
            public void onSuccess(final String response) {
                Logger.info(true, LOG_TAG, url + ":response>>>>>>" + response);
                try {
                    if (callback != null) {
                        // The result type comes from the callback's generic argument; null means
                        // no concrete type could be found.
                        Class<T> responseClass = GsonHelper.getInstance().getGenericClass(callback);
                        if (responseClass == null) {
                            // No result type could be resolved: hand over the raw response
                            HttpClient.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((ResponseCallback) callback).onSuccess(response);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            });
                            return;
                        }
                        // handleResponse posts the outcome to the main handler itself, so nothing
                        // more is posted here.
                        handleResponse(context, response, responseClass, callback, bean);
                    }
                } catch (final Throwable throwable) {
                    // Any throwable from parsing, such as a JSON error on a non-JSON body or an
                    // error from listener.parseResponse, is reported as NET_ERROR on the main
                    // thread after handleFailure.
                    HttpClient.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleFailure(context, json, throwable, bean);
                                callback.onError(ResponseCallback.NET_ERROR, throwable);
                            } catch (Exception e2) {
                            }
                        }
                    });
                }
            }
        };
        if (HttpMethod.HTTP_GET == method) {
            // Only form requests add parameters to a GET; the bean's JSON is not sent for GET.
            if (bean instanceof BaseFormRequest) {
                builder.setParams(((BaseFormRequest) bean).params);
            }
            builder.enqueue(httpCallback);
        } else if (HttpMethod.HTTP_POST == method) {
            if (bean instanceof BaseFormRequest) {
                BaseFormRequest formRequest = (BaseFormRequest) bean;
                // A form request with non-empty content sends that content as the body; otherwise
                // its params and files are sent, and any other bean is sent as its full JSON with
                // a JSON media type.
                if (!TextUtils.isEmpty(formRequest.content)) {
                    builder.setJsonBody(formRequest.content);
                } else {
                    builder.setParams(formRequest.params);
                    builder.setFiles(((BaseFormRequest) bean).file);
                }
            } else {
                builder.setMediaType(MediaType.parse("application/json; charset=utf-8"));
                builder.setJsonBody(json);
            }
            // Only POST passes the bean's connectOutTime to the client.
            builder.enqueueWithTimeout(httpCallback, bean.connectOutTime);
        } else if (HttpMethod.HTTP_PUT == method) {
            // PUT always sends the bean's JSON, even for form requests.
            builder.setJsonBody(json);
            builder.enqueuePut(httpCallback);
        }
    }

    /**
     * Builds the same headers and bodies as doRequest, but the builder parses the reply straight
     * into responseClass, so the listener, handleResponse and handleFailure are never involved and
     * endTime is not set.
     */
    private <T> T doRequestSync(final Context context, HttpMethod method, RequestCfgBean bean, Class<T> responseClass) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(bean.targetUrl)) {
            return null;
        }
        final String json = GsonHelper.getInstance().toJson(bean);
        final String url = bean.targetUrl;
        if (Logger.enabled) {
            Logger.warn(LOG_TAG, "REQUEST: " + url + "?jsdata=" + json);
        }
        String userAgent = bean.useWebViewUserAgent ? DeviceUtils.getUserAgent(context) : "android";
        bean.startTime = System.currentTimeMillis();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(HttpHelper.HEAD_USER_AGENT, userAgent);
        if (bean.headMap != null && !bean.headMap.isEmpty()) {
            headerMap.putAll(bean.headMap);
        }
        RequestBuilder builder = new RequestBuilder()
                .setUrl(url)
                .setHeaders(headerMap)
                .setTag(url);
        try {
            if (HttpMethod.HTTP_GET == method) {
                if (bean instanceof BaseFormRequest) {
                    builder.setParams(((BaseFormRequest) bean).params);
                }
                return builder.execute(responseClass);
            } else if (HttpMethod.HTTP_POST == method) {
                if (bean instanceof BaseFormRequest) {
                    if (!TextUtils.isEmpty(((BaseFormRequest) bean).content)) {
                        builder.setJsonBody(((BaseFormRequest) bean).content);
                    } else {
                        builder.setParams(((BaseFormRequest) bean).params);
                        builder.setFiles(((BaseFormRequest) bean).file);
                    }
                } else {
                    builder.setMediaType(MediaType.parse("application/json; charset=utf-8"));
                    builder.setJsonBody(json);
                }
                return builder.executePost(responseClass);
            } else if (HttpMethod.HTTP_PUT == method) {
                builder.setJsonBody(json);
                return builder.executePut(responseClass);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parsing runs on the calling thread and may throw, for example when building the JSONObject;
     * every callback call is posted to the main handler.
     */
    public <T> void handleResponse(final Context context, String response, final Class<T> responseClass, final ResponseCallback<T> callback, final RequestCfgBean bean) throws Exception {
        // An empty body reports DATA_ERROR without calling handleFailure, so endTime stays unset
        // and the listener is not told that the request ended.
        if (TextUtils.isEmpty(response)) {
            if (callback != null) {
                HttpClient.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(ResponseCallback.DATA_ERROR, "");
                    }
                });
            }
        } else if (responseClass == null) {
            // Without a result type the response is only logged and the callback is not called.
            Logger.verboseWithFormat("response", response);
            return;
        } else {
            if (listener != null) {
                // The listener may rewrite the raw text before parsing, for example to decrypt it;
                // its return value must be a String.
                response = (String) listener.parseResponse(response);
            }
            final T data;
            final BaseSxResult sxResult;

            if (BaseSxResult.class.isAssignableFrom(responseClass) || BaseResult.class.isAssignableFrom(responseClass)) {
                // 声明此类的子类，则统一解析返回值
                data = GsonHelper.getInstance().fromJson(response, responseClass);
                sxResult = null;
            } else {
                // Other types are read from an envelope: with
                // {"code":"0","success":false,"message":"bad","result":{...}}, code becomes 0,
                // success false, message "bad", and result is parsed into responseClass; missing
                // keys fall back to empty text or false.
                sxResult = new BaseSxResult<>();
                JSONObject jsonObject = new JSONObject(response);
                sxResult.code = NumberUtils.parseInt(jsonObject.optString("code"));
                sxResult.success = jsonObject.optBoolean("success");
                sxResult.message = jsonObject.optString("message");
                sxResult.result = GsonHelper.getInstance().fromJson(jsonObject.optString("result"), responseClass);
                data = (T) sxResult.result;
            }

            HttpClient.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // directReturn hands over the parsed data without error checks, the listener
                    // or end-time stamping.
                    if (bean.directReturn) {
                        if (callback != null) {
                            try {
                                callback.onSuccess(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }

                    boolean showError = true;
                    if (listener != null) {
                        // The listener receives the envelope when one was built, otherwise the
                        // parsed object; returning false ends handling with no callback and no
                        // end-time stamp.
                        showError = listener.shouldShowError(context, sxResult == null ? data : sxResult, bean.showFailMsg);
                    }
                    if (!showError) {
                        return;
                    }

                    if (data != null) {
                        if (data instanceof BaseResult) {
                            BaseResult result = (BaseResult) data;
                            // A BaseResult counts as an error only when code is not 1 and msg is
                            // non-empty, so code 0 with an empty msg still reaches onSuccess.
                            if (result.code != 1 && !TextUtils.isEmpty(result.msg)) {
                                handleFailure(context, null, result.msg, bean);
                                if (callback != null) {
                                    callback.onError(result.code, result.msg);
                                }
                                return;
                            }
                        } else if (sxResult != null && !sxResult.success && !TextUtils.isEmpty(sxResult.message)) {
                            handleFailure(context, null, sxResult.message, bean);
                            if (callback != null) {
                                callback.onError(sxResult.code, sxResult.message);
                            }
                            return;
                        } else if (data instanceof BaseSxResult) {
                            BaseSxResult result = (BaseSxResult) data;
                            if (!result.success && !TextUtils.isEmpty(result.message)) {
                                handleFailure(context, null, result.message, bean);
                                if (callback != null) {
                                    callback.onError(result.code, result.message);
                                }
                                return;
                            }
                        }

                        if (callback != null) {
                            try {
                                callback.onSuccess(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // With null data, an envelope with success true still calls
                        // onSuccess(null), while one with success false and an empty message calls
                        // neither callback method.
                        if (sxResult != null) {
                            if (!sxResult.success && !TextUtils.isEmpty(sxResult.message)) {
                                handleFailure(context, null, sxResult.message, bean);
                                if (callback != null) {
                                    callback.onError(sxResult.code, sxResult.message);
                                }
                                return;
                            } else {
                                if (sxResult.success) {
                                    if (callback != null) {
                                        try {
                                            callback.onSuccess(data);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (callback != null) {
                                // Null data without an envelope means the whole body parsed to
                                // nothing.
                                callback.onError(ResponseCallback.DATA_ERROR, "");
                            }
                        }
                    }
                    // Reached by every path above that does not return early, including the
                    // DATA_ERROR branch, and each of them marks the bean successful with a null
                    // error for the listener.
                    bean.endTime = System.currentTimeMillis();
                    bean.isSuccess = true;
                    if (listener != null) {
                        listener.onRequestEnd(bean, null);
                    }
                }
            });
        }
    }

    public <T> DownloadRequest createDownload(String downloadUrl, String destDir, String fileName, long offset, ResultCallback<T> callback) {
        // The Range header resumes from offset, for example offset 1024 gives "bytes=1024-", and
        // offset 0 asks for the whole file.
        return (DownloadRequest) new RequestBuilder()
                .setUrl(downloadUrl).setDestDir(destDir)
                .setFileName(fileName)
                .setTag(downloadUrl)
                .addHeader("RANGE", "bytes=" + offset + "-")
                .enqueueDownload(wrapCallback(callback));
    }

    public void cancel(String url) {
        // Cancels every request whose tag equals url, which is the targetUrl or downloadUrl used
        // when it was built.
        HttpClient.getInstance().cancelByTag(url);
    }

    public void cancelAll() {
        HttpClient.getInstance().cancelAll();
    }

    // Delivers the success result on the main thread, everything else is forwarded directly
    private <T> ResultCallback wrapCallback(final ResultCallback<T> callback) {
        // A null callback gives a null wrapper, so the download runs without notifications.
        if (callback == null) {
            return null;
        }
        ResultCallback<T> httpCallback = new ResultCallback<T>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Failures and progress reach the caller on whatever thread the client uses; only
                // onSuccess is moved to the main handler.
                callback.onFailure(request, e);
            }

            @Override
            public void onSuccess(final T data) {
                HttpClient.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void onProgressRatio(float ratio) {
                // The superclass hook still runs before the call is forwarded, so the base class's
                // progress handling is kept.
                super.onProgressRatio(ratio);
                callback.onProgressRatio(ratio);
            }

            @Override
            public void onProgress(long currentBytesCount, long totalBytesCount) {
                super.onProgress(currentBytesCount, totalBytesCount);

                callback.onProgress(currentBytesCount, totalBytesCount);
            }
        };
        // The caller's type is copied because the client receives only the wrapper, not the
        // original callback.
        httpCallback.type = callback.type;
        return httpCallback;
    }

    public void handleFailure(final Context context, String response, Object throwable, RequestCfgBean bean) {
        // Stamping and notifying the listener happen first, even when context is null, so timing
        // and end notifications are recorded in every case.
        bean.endTime = System.currentTimeMillis();
        bean.isSuccess = false;
        if (listener != null) {
            listener.onRequestEnd(bean, throwable);
        }

        if (context == null) {
            return;
        }

        // With showFailMsg off, the listener is told, with an empty message, only while the
        // network is available, and nothing is shown.
        if (!bean.showFailMsg) {
            if (DeviceUtils.isNetworkAvailable(context) && listener != null) {
                listener.onFailure(context, bean.targetUrl, response, throwable, "");
            }
            return;
        }

        try {
            if (context instanceof Activity) {
                // A finishing Activity gets no message, since showing UI there is pointless.
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }

            // The message depends on the type: null gives the unknown-error text, a String is used
            // as the message itself, and an Exception is classified below; any other type gets no
            // message.
            if (throwable == null) {
                if (listener != null) {
                    listener.onFailure(context, bean.targetUrl, response, throwable, context.getString(R.string.unknown_error));
                }
            } else if (throwable instanceof String) {
                if (listener != null) {
                    listener.onFailure(context, bean.targetUrl, response, throwable, (String) throwable);
                }
            } else if (throwable instanceof Exception) {
                Exception e = (Exception) throwable;

                // The full stack trace is built and logged only when logging is enabled.
                if (Logger.enabled) {
                    StringWriter sw = null;
                    PrintWriter pw = null;
                    try {
                        sw = new StringWriter();
                        pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                    } finally {
                        if (sw != null) {
                            try {
                                sw.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (pw != null) {
                            pw.close();
                        }
                    }

                    Logger.error(LOG_TAG, "josn result fail:" + sw.toString());
                }

                if (DeviceUtils.isNetworkAvailable(context)) {
                    // When online, a SocketTimeoutException gets the timeout text and any other
                    // exception gets the unknown-error text.
                    if (e instanceof SocketTimeoutException) {
                        if (listener != null) {
                            listener.onFailure(context, bean.targetUrl, response, throwable, context.getString(R.string.timeout_error));
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(context, bean.targetUrl, response, throwable, context.getString(R.string.unknown_error));
                        }
                    }
                } else {
                    // When offline, a toast is shown directly and the listener's onFailure is not
                    // called.
                    Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Header name for the user agent that doRequest and doRequestSync set on every request.
     */
    static final String HEAD_USER_AGENT = "User-Agent";
}
