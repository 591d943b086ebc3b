/*
 * Keeps strings, booleans and Gson-serialized objects in one SharedPreferences file named by the
 * subclass's getPrefsName, opening it in private mode from the given Context on each call, so the
 * object holds no state of its own. String and object values can pass through CryptoUtil with the
 * key from getKey. Reads and writes use a boolean flag to choose the encrypted or plain path, so a
 * value is expected to be read with the same flag it was written with. Most failures are caught
 * and printed, and the read methods then return "", null or the default.
 */
package com.lc.baselib.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lc.baselib.net.GsonHelper;
import com.lc.baselib.util.CryptoUtil;

/**
 * 可加密存储字符串和对象的 SharedPreferences 封装
 */

public abstract class EncryptedPrefs {
    
    /**
     * 
     * @param key key
     * @param str value
     */
    public void putString( Context context, String key,String str ){
        // Always takes the encrypted path; if getKey gives a null or empty key, putSecureString
        // stores the plain string instead.
        putSecureString(context, key, str, true);
    }
    
    /**
     * 
     * @param key key
     * @param str value
     * @param encrypt 是否加密
     */
    public void putSecureString( Context context, String key,String str, boolean encrypt  ){
        // 存储
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        try {
            // The encrypt step and the write share one try, so an exception from CryptoUtil leaves
            // the previous value in place rather than storing plain text.
            if(encrypt){
                String rsakey = getKey();
                if(!TextUtils.isEmpty(rsakey)){
                    str = CryptoUtil.encrypt(rsakey, str);
                }
            }
            settings.edit().putString(key, str).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public String getString( Context context, String key ){
        return getSecureString(context, key, true);
    }

    public String getSecureString( Context context, String key, boolean decrypt ){
        // A missing key reads as "".
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        String msg = settings.getString(key, "");
        // With decrypt on, every outcome except a successful decrypt is "": an empty key, an empty
        // stored value or an exception. For example, a value written while getKey was empty is
        // plain text, and it reads back here as "".
        if(decrypt){
            try {
                String rsakey = getKey();
                if(!TextUtils.isEmpty(rsakey) && !TextUtils.isEmpty(msg))
                    return CryptoUtil.decrypt(rsakey, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        // Only the decrypt=false path returns the stored text unchanged.
        return msg;
    }
    
    
    
    public void putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        settings.edit().putBoolean(key, value).apply();
    }
    
    
    /**
     * The catch covers, for example, the ClassCastException SharedPreferences throws when the key
     * holds a non-boolean value, so the caller then gets defaultVal.
     */
    public boolean getBoolean(Context context, String key, boolean defaultVal) {
        try {
            SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
            return settings.getBoolean(key, defaultVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }
    
    
    public void remove(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        // remove and clear use commit(), writing synchronously, while the put methods use
        // apply().
        settings.edit().remove(key).commit();
    }

    public void putObject(Context context, String key, Object object) {
        putSecureObject(context, key, object, true);
    }

    /**
     * Catching Throwable also covers Gson errors from toJson, so when serialization fails nothing
     * is written and the old value stays.
     */
    public void putSecureObject(Context context, String key, Object object, boolean encrypt){
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        try {
            // With encrypt on, a failed encryption stores "" from encryptObject.
            settings.edit().putString(key, encrypt ? encryptObject(object) : GsonHelper.getInstance().toJson(object)).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public <T> T getSecureObject(Context context, String key, Class<T> clazz, boolean decrypt) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        try {
            String res = settings.getString(key, "");
            // A missing key or a failed decrypt yields "", which is then passed to fromJson; any
            // parse error is caught and null is returned.
            if(decrypt) res =decryptString(context, res);
            return GsonHelper.getInstance().fromJson(res, clazz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param clazz type
     * @param <T> type
     * @return obj
     */
    public <T> T getObject(Context context, String key, Class<T> clazz) {
        return getSecureObject(context, key, clazz, true);
    }

    public void clear(Context context) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }
    
    /**
     * Serializes to JSON, then encrypts it with getKey. Any exception returns "", and
     * putSecureObject stores that value.
     */
    public String encryptObject(Object object) {
        try {
            String obj_str = GsonHelper.getInstance().toJson(object);
            return CryptoUtil.encrypt(getKey(), obj_str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Empty input returns "" without reading the key. A decrypt error also returns "", so callers
     * cannot tell a missing value from one that failed to decrypt.
     */
    public String decryptString(Context context, String encryptedStr) {
        if(TextUtils.isEmpty(encryptedStr))
            return "";
        String rsakey = getKey();
        try{
            return CryptoUtil.decrypt(rsakey, encryptedStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 
     * @return Prefs 加密秘钥
     */
    protected abstract String getKey();

    /**
     * 
     * @return Prefs 名称
     */
    public abstract String getPrefsName();
}
