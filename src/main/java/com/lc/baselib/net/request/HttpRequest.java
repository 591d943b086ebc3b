/*
 * Base of the HTTP call types. It stores url, tag, params and headers, picks an OkHttpClient with
 * the requested timeout from the shared HttpClient singleton, and turns subclass-built bodies into
 * requests. Asynchronous calls run prepare, which calls createBody, then interceptBody, then
 * buildRequest, and hand the request to HttpClient.enqueue with the callback. Synchronous calls
 * build the body and request directly and return the parsed result of HttpClient.execute. The
 * nested RequestBuilder collects options fluently and creates GetRequest, PostRequest, PutRequest
 * or DownloadRequest instances, starting each one at once.
 */
package com.lc.baselib.net.request;

import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base for one HTTP call. Subclasses supply createBody and buildRequest, and each enqueue or
 * execute builds a fresh request object from them.
 */
public abstract class HttpRequest {

    /**
     * Called after requestBody is set, so implementations can read that field while building.
     */
    protected abstract Request buildRequest();

    /**
     * The result is stored in requestBody by both prepare and execute.
     */
    protected abstract RequestBody createBody();

    /**
     * This field initializer runs before any constructor body, so the constructors can read the
     * shared client from it.
     */
    protected HttpClient httpClient = HttpClient.getInstance();

    /**
     * Set by prepare and read by enqueue; execute builds its own request without touching this
     * field.
     */
    protected Request request;
    protected RequestBody requestBody;

    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    /**
     * The constructor that takes a method assigns only one of client and followRedirectClient; the other
     * stays null.
     */
    protected OkHttpClient client;
    protected OkHttpClient followRedirectClient;


    /**
     * Delegates with a 30-second timeout to the constructor that fills client only.
     */
    protected HttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        this(url, tag, params, headers, 30);
    }

    /**
     * Delegates with a 30-second timeout; the method string decides which client field gets set.
     */
    protected HttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String method) {
        this(url, tag, params, headers, 30, method);
    }

    protected HttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int timeOutSec) {
        // client is assigned first because the timeout check below reads it.
        this.client = this.httpClient.getClient();
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;
        // The shared client is used as is when its connectTimeoutMillis() already equals
        // timeOutSec. Otherwise a separate client is derived through newBuilder(), with timeOutSec
        // in seconds passed to three settings.
        if (this.client.connectTimeoutMillis() != timeOutSec) {
            this.client = this.client.newBuilder()
                    .readTimeout(timeOutSec, TimeUnit.SECONDS)
                    .connectTimeout(timeOutSec, TimeUnit.SECONDS)
                    .writeTimeout(timeOutSec, TimeUnit.SECONDS)
                    .build();
        }
    }
    /**
     * Matching is exact and case-sensitive: only GET picks getFollowRedirectClient, so a lowercase
     * get or a null method takes the client branch.
     */
    protected HttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int timeOutSec, String method) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;
        if ("GET".equals(method)) {
            this.followRedirectClient = this.httpClient.getFollowRedirectClient();
            // Same timeout check as in the other constructor, applied to the client this branch
            // chose.
            if (this.followRedirectClient.connectTimeoutMillis() != timeOutSec) {
                this.followRedirectClient = this.followRedirectClient.newBuilder()
                        .readTimeout(timeOutSec, TimeUnit.SECONDS)
                        .connectTimeout(timeOutSec, TimeUnit.SECONDS)
                        .writeTimeout(timeOutSec, TimeUnit.SECONDS)
                        .build();
            }
        } else {
            this.client = this.httpClient.getClient();
            if (this.client.connectTimeoutMillis() != timeOutSec) {
                this.client = this.client.newBuilder()
                        .readTimeout(timeOutSec, TimeUnit.SECONDS)
                        .connectTimeout(timeOutSec, TimeUnit.SECONDS)
                        .writeTimeout(timeOutSec, TimeUnit.SECONDS)
                        .build();
            }
        }
    }

    /**
     * Order matters: interceptBody needs the body from createBody, and buildRequest reads
     * requestBody after the hook may have replaced it.
     */
    protected void prepare(ResultCallback callback) {
        this.requestBody = createBody();

        this.requestBody = interceptBody(this.requestBody, callback);

        this.request = buildRequest();
    }

    /**
     * Hook for subclasses. Whatever it returns replaces requestBody; the default returns the
     * body unchanged.
     */
    protected RequestBody interceptBody(RequestBody body, ResultCallback callback) {
        return body;
    }

    /**
     * Each call rebuilds the body and the request, so one instance can be enqueued again with
     * fresh state; the callback also reaches interceptBody.
     */
    public void enqueue(ResultCallback callback) {
        prepare(callback);
        this.httpClient.enqueue(this.request, callback);
    }

    /**
     * The synchronous path skips interceptBody, so body hooks apply only to enqueue.
     * IOException from HttpClient.execute goes to the caller.
     */
    public <T> T execute(Class<T> clazz) throws IOException {
        this.requestBody = createBody();

        return this.httpClient.execute(buildRequest(), clazz);
    }

    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (builder == null) throw new IllegalArgumentException("builder can not be empty!");

        Headers.Builder headerBuilder = new Headers.Builder();

        // A null or empty map returns here and leaves any headers already on the builder
        // untouched.
        if (headers == null || headers.isEmpty()) return;

        // Headers.Builder.add keeps repeated names, so with the identity map from addHeader two
        // keys with equal text become two header lines.
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            headerBuilder.add(key, value);
        }

        // builder.headers replaces every header set on the builder before, rather than merging
        // with them.
        builder.headers(headerBuilder.build());
    }

    /**
     * Fluent collector of request options. Each terminal method creates a new request object from
     * the current fields and runs it, so the builder can be reused.
     */
    public static class RequestBuilder {

        private String url;
        private Object tag;
        private Map<String, String> params;
        private Map<String, String> headers;
        private byte[] bodyBytes;
        private int timeout = -1;
        private File file;
        private Map<String, File> files;
        private String destDir;
        private MediaType mediaType;
        private String fileName;
        private String jsonBody;

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * IdentityHashMap compares keys by reference, not equals(). If the map came from
         * setHeaders, the put goes into the caller's map.
         */
        public RequestBuilder addHeader(String key, String value) {
            if (this.headers == null) {
                this.headers = new IdentityHashMap<>();
            }
            this.headers.put(key, value);
            return this;
        }

        public RequestBuilder setFiles(Map<String, File> files) {
            this.files = files;
            return this;
        }

        public RequestBuilder setDestDir(String destDir) {
            this.destDir = destDir;
            return this;
        }

        public RequestBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public RequestBuilder setJsonBody(String json) {
            this.jsonBody = json;
            return this;
        }

        public RequestBuilder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * Runs a GET synchronously through the four-argument constructor, so the timeout is 30
         * seconds.
         */
        public <T> T execute(Class<T> clazz) throws IOException {
            return new GetRequest(url, tag, params, headers).execute(clazz);
        }

        /**
         * Starts the GET asynchronously and returns the request object right after enqueue; the
         * result arrives later through the callback.
         */
        public HttpRequest enqueue(ResultCallback callback) {
            HttpRequest request = new GetRequest(url, tag, params, headers);
            request.enqueue(callback);
            return request;
        }

        /**
         * Passes the body options to PostRequest, which decides how they combine into one body.
         */
        public <T> T executePost(Class<T> clazz) throws IOException {
            return new PostRequest(url, tag, params, headers, mediaType, jsonBody, bodyBytes, file, files).execute(clazz);
        }

        /**
         * Only this terminal method forwards a timeout given by the caller, in seconds.
         */
        public HttpRequest enqueueWithTimeout(ResultCallback callback, int seconds) {
            HttpRequest request = new PostRequest(url, tag, params, headers, mediaType, jsonBody, bodyBytes, file, files, seconds);
            request.enqueue(callback);
            return request;
        }

        /**
         * PUT receives the single file but not the files map.
         */
        public <T> T executePut(Class<T> clazz) throws IOException {
            return new PutRequest(url, tag, params, headers, mediaType, jsonBody, bodyBytes, file).execute(clazz);
        }

        public HttpRequest enqueuePut(ResultCallback callback) {
            HttpRequest request = new PutRequest(url, tag, params, headers, mediaType, jsonBody, bodyBytes, file);
            request.enqueue(callback);
            return request;
        }

        /**
         * The download request gets fileName and destDir; no body fields are passed.
         */
        public HttpRequest enqueueDownload(ResultCallback callback) {
            HttpRequest request = new DownloadRequest(url, tag, params, headers, fileName, destDir);
            request.enqueue(callback);
            return request;
        }

    }
}
