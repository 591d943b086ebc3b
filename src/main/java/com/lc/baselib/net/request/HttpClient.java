/*
 * Lazily created singleton that owns two OkHttp clients sharing HostResolver and 30-second
 * timeouts, a main-looper Handler and a Gson instance. client does not follow redirects and speaks
 * HTTP/1.1 only; followRedirectClient follows them. enqueue and execute route a request whose
 * method is exactly GET to followRedirectClient and every other method to client, then return the
 * body as a String or decode it with Gson. Failures are posted to the main thread through
 * notifyFailure, while notifySuccess calls back on the thread it is invoked from. The cancel
 * methods walk queued and running calls of both dispatchers.
 */
package com.lc.baselib.net.request;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class HttpClient {

    private static HttpClient instance = null;

    private Gson gson;
    private OkHttpClient client;
    private OkHttpClient followRedirectClient;
    private Handler mainHandler;

    private HttpClient() {
        // With followRedirects(false) a 3xx reply to a non-GET request reaches onResponse as is;
        // not being 4xx/5xx, its body is delivered as success.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().followRedirects(false).dns(
                new HostResolver()
        )
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        mainHandler = new Handler(Looper.getMainLooper());
        client = builder.build();


        followRedirectClient = new OkHttpClient.Builder()
                .followRedirects(true)
                .dns(
                        new HostResolver()
                )
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();

        // From API 23 fields marked final, transient or static are skipped; below that the default
        // Gson, which skips transient and static fields, is used.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
        }else{
            gson = new Gson();
        }

    }

    /**
     * Double-checked: the outer test avoids the lock once built, and the inner test stops a second
     * construction when two threads pass the first test together.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getFollowRedirectClient() {
        return followRedirectClient;
    }

    public void enqueue(final Request request, final ResultCallback callback) {

        // A null callback is replaced by STRING_CALLBACK, so the type checks and notify calls
        // below have a callback to use.
        final ResultCallback resultCallback = (callback == null ? ResultCallback.STRING_CALLBACK : callback);

        OkHttpClient destClient = client;
        if ("GET".equals(request.method())){
            //get请求
            destClient = followRedirectClient;

            destClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyFailure(call.request(), e, resultCallback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A 4xx/5xx body is wrapped in a RuntimeException and reported against the
                    // original request; if reading that body throws, only the stack trace is
                    // printed.
                    if (response.code() >= 400 && response.code() <= 599) {
                        try {
                            notifyFailure(request, new RuntimeException(response.body().string()), resultCallback);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    try {
                        String json = response.body().string();

                        // String.class takes the raw body; any other type is decoded by Gson, and
                        // a read or parse exception becomes a failure.
                        if (resultCallback.type == String.class) {
                            notifySuccess(json, resultCallback);
                        } else {
                            Object t = gson.fromJson(json, resultCallback.type);
                            notifySuccess(t, resultCallback);
                        }
                    } catch (Exception e) {
                        notifyFailure(response.request(), e, resultCallback);
                    }catch (OutOfMemoryError e){
                        // Running out of memory while reading the body or decoding it is reported
                        // as success with an empty string.
                        notifySuccess("", resultCallback);
                    }
                }
            });

        }else{
            destClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyFailure(call.request(), e, resultCallback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.code() >= 400 && response.code() <= 599) {
                        try {
                            // Here the failure message is the request URL, a newline, then the
                            // body; an exception while reading it is only printed.
                            notifyFailure(request, new RuntimeException(call.request().url().toString()+"\n"+response.body().string()), resultCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    try {
                        String json = response.body().string();

                        if (resultCallback.type == String.class) {
                            notifySuccess(json, resultCallback);
                        } else {
                            Object t = gson.fromJson(json, resultCallback.type);
                            notifySuccess(t, resultCallback);
                        }
                    } catch (Exception e) {
                        notifyFailure(response.request(), e, resultCallback);
                    }catch (OutOfMemoryError e){
                        notifySuccess("", resultCallback);
                    }
                }
            });


        }

    }



    /**
     * No status check: the body of any response, error or not, is decoded into clazz, and network
     * or Gson exceptions propagate to the caller.
     */
    public <T> T execute(final Request request,  Class<T> clazz) throws IOException {

        OkHttpClient destClient = client;
        if ("GET".equals(request.method())){
            //get请求
            destClient = followRedirectClient;

        }

        Response response = destClient.newCall(request).execute();
        String body = response.body().string();
        return gson.fromJson(body,clazz);
    }



    public void notifyFailure(final Request request, final Exception cause, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        // Posting moves onFailure to the main thread whichever thread detected the failure.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, cause);
            }
        });
    }

    public void notifySuccess(final Object json, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        // Unlike notifyFailure this runs onSuccess on the current thread, which for enqueue is an
        // OkHttp callback thread.
        callback.onSuccess(json);
    }



    /**
     * Tags are compared with Util.equal, which is null-safe; synchronized keeps this and cancelAll
     * from interleaving.
     */
    public synchronized void cancelByTag(Object tag) {
        try {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (Util.equal(tag, call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (Util.equal(tag, call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : followRedirectClient.dispatcher().queuedCalls()) {
                if (Util.equal(tag, call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : followRedirectClient.dispatcher().runningCalls()) {
                if (Util.equal(tag, call.request().tag())) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void cancelAll() {
        try {
            for (Call call : client.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                call.cancel();
            }
            for (Call call : followRedirectClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : followRedirectClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
