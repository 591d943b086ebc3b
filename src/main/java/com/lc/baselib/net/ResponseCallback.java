/*
 * Receives a request's parsed result, or an error code with its cause.
 */
package com.lc.baselib.net;

public interface ResponseCallback<T> {
    int DATA_ERROR = -100;
    int NET_ERROR = -99;
    void onSuccess(T result) throws Exception;

    /**
     * @param errorCode  返回错误码
     */
    void onError(int errorCode, Object e);
}
