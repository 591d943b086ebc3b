/*
 * Collects string form parameters and named upload files for a request; both add methods return
 * this so calls can be chained.
 */
package com.lc.baselib.net.bean;

import java.io.File;
import java.util.HashMap;

public class BaseFormRequest extends RequestCfgBean {
    public HashMap<String, String> params = new HashMap<>();
    public HashMap<String, File> file = new HashMap<>();
    public String content = null;

    public BaseFormRequest addParam(String key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }
        // A null value becomes the text null rather than a missing entry.
        params.put(key, "" + value);
        return this;
    }

    public BaseFormRequest addFileParam(String key, File file) {
        if (this.file == null) {
            this.file = new HashMap<>();
        }
        this.file.put(key, file);
        return this;
    }
}
