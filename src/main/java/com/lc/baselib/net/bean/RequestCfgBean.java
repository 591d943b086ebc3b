/*
 * Per-request settings such as timing, target URL, headers and flags. Every field is transient, so
 * Gson serialization of a request subclass leaves them out of the body.
 */
package com.lc.baselib.net.bean;

import java.util.HashMap;

public class RequestCfgBean {
    public transient long endTime;
    public transient HashMap<String, String> headMap;
    public transient boolean isSuccess;
    public transient long startTime;
    public transient String targetUrl;
    public transient boolean showFailMsg = true;
    public transient boolean needAES = true;
    public transient int connectOutTime = 30;
    public transient boolean useWebViewUserAgent = false;
    public transient boolean directReturn = false;
}
