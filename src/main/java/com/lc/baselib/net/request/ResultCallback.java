/*
 * Abstract callback for request results, with optional progress hooks that do nothing by default.
 */
package com.lc.baselib.net.request;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

public abstract class ResultCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(Request request, Exception e);

    public void onProgressRatio(float ratio) {}

    public void onProgress(long downloadProgress, long totalSize) { }

    /**
     * Each instance records its T at construction by reading the generic superclass of its
     * concrete class, for example String for STRING_CALLBACK.
     */
    public Type type = resolveType(this.getClass());

    static Type resolveType(Class<?> subclass) {
        Type superType = subclass.getGenericSuperclass();

        // A raw subclass, or a subclass of a subclass, has a plain Class as its superclass and
        // fails here, so T must be named by the class that extends ResultCallback directly.
        if (superType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType type = (ParameterizedType) superType;
        Type typeArgument = type.getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(typeArgument);
    }

    public static final ResultCallback<String> STRING_CALLBACK = new ResultCallback<String>() {

        @Override
        public void onSuccess(String s) {}

        @Override
        public void onFailure(Request request, Exception e) {}
    };

}
