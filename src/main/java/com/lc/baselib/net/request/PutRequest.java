/*
 * Turns the URL, tag, headers and a string body into an OkHttp PUT request. createBody makes the
 * body from stringContent with the given media type. buildRequest attaches the requestBody held by
 * HttpRequest.
 */
package com.lc.baselib.net.request;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A PUT request whose body is the string content (JSON by default); the builder never sets bytes
 * or a file for it. Like PostRequest, headers become request headers.
 */
public class PutRequest extends HttpRequest {

    private final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    private MediaType mediaType;
    private String stringContent;

    protected PutRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, MediaType mediaType, String stringContent, byte[] bytesContent, File fileContent) {
        super(url, tag, params, headers);
        this.mediaType = mediaType;
        this.stringContent = stringContent;
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(url)) {
            // An empty URL fails here, before any OkHttp builder is made.
            throw new IllegalArgumentException("url can not be empty!");
        }
        Request.Builder builder = new Request.Builder();
        // Headers go on the builder first; the URL, tag and body follow on the same builder.
        addHeaders(builder, headers);
        builder.url(url).tag(tag).put(this.requestBody);
        return builder.build();
    }

    @Override
    protected RequestBody createBody() {
        // With no media type given, the body is sent as application/json; charset=utf-8.
        return RequestBody.create(mediaType == null ? jsonType : mediaType, stringContent);
    }
}
