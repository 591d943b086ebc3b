package com.lc.baselib.net.request;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a GET request with no body.
 */
public class GetRequest extends HttpRequest {

    protected GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers , "GET");

    }

    @Override
    protected Request buildRequest() {
        // url is rewritten with the params map as its query string, so building twice appends the
        // query twice.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty!");
        }

        //1、构造URL
        url = appendQuery(url,params);

        //2、构造requestBuilder
        Request.Builder requestBuilder = new Request.Builder();

        // In this class, headers become request headers and params become the query.
        addHeaders(requestBuilder,headers);
        requestBuilder.url(url).tag(tag).get();
        return requestBuilder.build();
    }

    /**
     * Example: "a?x=1" with {y: 2} gives "a?x=1&y=2"; without "?" it would give "a?y=2". Values
     * are not URL-encoded, and the final "&" is removed.
     */
    private String appendQuery(String url, Map<String, String> params) {
        //构造URL
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (params != null && !params.isEmpty()) {
            if (url.contains("?")) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            for (String key : params.keySet()) {
                builder.append(key).append("=").append(params.get(key)).append("&");
            }
            builder = builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }


    @Override
    protected RequestBody createBody() {
        // A GET has no body, so there is no body builder.
        return null;
    }
}
