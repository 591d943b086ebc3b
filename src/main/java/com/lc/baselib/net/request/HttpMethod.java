/*
 * Names four HTTP request methods as enum constants.
 */
package com.lc.baselib.net.request;

public enum HttpMethod {
    HTTP_POST,
    HTTP_GET,
    HTTP_PUT,
    HTTP_DEL,

}
