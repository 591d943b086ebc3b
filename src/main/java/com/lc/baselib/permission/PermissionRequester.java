/*
 * Asks for Android runtime permissions through one shared RxPermissions instance bound to the last
 * activity given to attach, so attach must run before requestPermissions. An optional
 * PermissionCallback acts as a gate: when it is set and its hasPermissions returns false, the
 * request is skipped and the caller hears onDenied. Otherwise RxPermissions asks the user, the
 * answer reaches the PermissionResultCallback on the main thread, and then the gate, if any, is
 * told the result.
 */
package com.lc.baselib.permission;

import io.reactivex.functions.Consumer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;

public class PermissionRequester {

    private WeakReference<FragmentActivity> activityRef = null;
    private WeakReference<Fragment> fragmentRef = null;
    private RxPermissions rxPermissions;

    /**
     * Optional hook that is checked before each request and told each result; when null, requests
     * go straight to RxPermissions.
     */
    private PermissionCallback listener;

    public static PermissionRequester getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final PermissionRequester instance = new PermissionRequester();
    }

    private PermissionRequester() {
    }

    public PermissionRequester attach(@NonNull Context context) {
        // The context must be a FragmentActivity, or this cast throws ClassCastException; each
        // call replaces the activity and the RxPermissions held by the shared instance.
        activityRef = new WeakReference<>((FragmentActivity) context);
        rxPermissions = new RxPermissions(activityRef.get());
        return getInstance();
    }

    public void requestPermissions(final PermissionResultCallback callback, final String... permissions) {
        if (listener != null && !listener.hasPermissions(permissions)) {
            callback.onDenied();
            return;
        }
        // Emits one Boolean, which is true only if every listed permission is granted.
        rxPermissions.request(permissions)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            callback.onGranted();
                        } else {
                            callback.onDenied();
                        }
                        if (listener != null)
                            listener.onResult(granted, permissions);
                    }
                });
    }

    public interface PermissionResultCallback {
        void onGranted();
        void onDenied();
    }
    public interface PermissionCallback{
        boolean hasPermissions(String... permissions);
        void onResult(boolean hasPermissions, String... permissions);
    }
}
