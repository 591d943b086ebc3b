/*
 * String-to-string map used to pass page parameters, where every value is stored as text and read
 * back by typed getters. Strings go in as they are, numbers and booleans through String.valueOf,
 * and other objects as JSON from GsonHelper. getObjectParam parses that JSON back with a new Gson.
 * getParamsBean restores the whole map from the json_params entry of a Bundle, and toString
 * produces JSON of the map.
 */
package com.lc.baselib.net.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lc.baselib.net.GsonHelper;
import com.lc.baselib.util.NumberUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BundleParamsBean extends HashMap<String, String> {

    /**
     * 往bundle中添加参数
     */
    public BundleParamsBean addParam(String key, Object value) {
        // A null value falls through every branch and is not stored, so an earlier value under the
        // same key is kept.
        if (value instanceof String) {
            this.put(key, (String) value);
        } else if (value instanceof Number || value instanceof Boolean) { //如果是基础类型
            this.put(key, String.valueOf(value));
        } else {
            if (value != null) {
                this.put(key, GsonHelper.getInstance().toJson(value));
            }
        }
        return this;
    }

    public int getIntParam(String key) {
        if (containsKey(key)) {
            return NumberUtils.parseInt(get(key));
        }
        return 0;
    }


    public long getLongParam(String key) {
        if (containsKey(key)) {
            return NumberUtils.parseLong(get(key));
        }
        return 0;
    }

    public int getIntParam(String key, int defaultValue) {
        if (containsKey(key)) {
            return NumberUtils.parseIntOrDefault(get(key), defaultValue);
        }
        return defaultValue;
    }

    public boolean getBooleanParam(String key) {
        if (containsKey(key)) {
            // Boolean.parseBoolean gives true only for the text true in any letter case, so a
            // stored value such as 1 reads as false.
            return Boolean.parseBoolean(get(key));
        }
        return false;
    }

    public boolean getBooleanParam(String key, boolean def) {
        if (containsKey(key)) {
            return Boolean.parseBoolean(get(key));
        }
        return def;
    }


    public String getStrParam(String key) {
        if (containsKey(key)) {
            return get(key);
        }
        return "";
    }

    /**
     * Any parse failure is printed and turns into null, the same result as an absent key.
     */
    public <T> T getObjectParam(String key, Class cls) {
        try {
            if (containsKey(key)) {
                Gson gson = new Gson();
                return (T) gson.fromJson(get(key), cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> T getObjectParam(String key, Type cls) {
        try {
            if (containsKey(key)) {
                Gson gson = new Gson();
                return (T) gson.fromJson(get(key), cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the bundle is null or its json_params string is missing or empty.
     */
    public static BundleParamsBean getParamsBean(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String json = bundle.getString("json_params");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, BundleParamsBean.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
