/*
 * Starts screens by class, and lets a Fragment subclass be opened as if it were an activity. Each
 * method builds its Intent the same way: a Fragment class is wrapped in FragmentSingleAct, with
 * the class stored by putFragmentClass, and any other class is targeted directly. The optional
 * params travel as their toString text under the "json_params" extra. The intent is then launched
 * from a context, from an Activity for a result, or from a Fragment so that the result returns to
 * that fragment.
 */
package com.lc.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lc.baselib.base.FragmentSingleAct;
import com.lc.baselib.net.bean.BundleParamsBean;

public class ActivityStarter {

    /**
     * Start Activity
     */
    public static void start(Context context, Class clazz) {
        Intent intent;
        if (isFragmentClass(clazz)) {
            intent = new Intent(context, FragmentSingleAct.class);
            FragmentSingleAct.putFragmentClass(intent, clazz);
        } else
            intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    /**
     * Start Activity
     */
    public static void start(Context context, Class clazz, BundleParamsBean params) {
        Intent intent;
        if (isFragmentClass(clazz)) {
            intent = new Intent(context, FragmentSingleAct.class);
            FragmentSingleAct.putFragmentClass(intent, clazz);
        } else
            intent = new Intent(context, clazz);
        // The bundle is attached even when params is null, so the target always receives an extras
        // bundle, possibly an empty one.
        Bundle bundle = new Bundle();
        if (params != null)
            bundle.putString("json_params", params.toString());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Start Activity with flags (-1 keeps the default flags)
     */
    public static void startWithFlags(Context context, Class clazz, BundleParamsBean params, int flags) {
        Intent intent;
        if (isFragmentClass(clazz)) {
            intent = new Intent(context, FragmentSingleAct.class);
            FragmentSingleAct.putFragmentClass(intent, clazz);
        } else
            intent = new Intent(context, clazz);
        Bundle bundle = new Bundle();
        if (params != null)
            bundle.putString("json_params", params.toString());
        intent.putExtras(bundle);
        // setFlags replaces any flags already on the intent rather than adding to them; -1 leaves
        // them untouched.
        if (flags != -1)
            intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * StartForResult Activity
     */
    public static void startForResult(Context context, Class clazz, BundleParamsBean params, int REQUEST_CODE) {
        Intent intent;
        if (isFragmentClass(clazz)) {
            intent = new Intent(context, FragmentSingleAct.class);
            FragmentSingleAct.putFragmentClass(intent, clazz);
        } else
            intent = new Intent(context, clazz);
        Bundle bundle = new Bundle();
        if (params != null)
            bundle.putString("json_params", params.toString());
        intent.putExtras(bundle);
        // Needs an Activity context; any other context makes this cast throw ClassCastException.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * StartForResult FragmentActivity
     */
    public static void startFragmentForResult(Fragment fragment, Class clazz, BundleParamsBean params, int REQUEST_CODE) {
        Intent intent;
        if (isFragmentClass(clazz)) {
            // The fragment must be attached to an activity so that getActivity gives a context for
            // the intent.
            intent = new Intent(fragment.getActivity(), FragmentSingleAct.class);
            FragmentSingleAct.putFragmentClass(intent, clazz);
        } else
            intent = new Intent(fragment.getActivity(), clazz);
        Bundle bundle = new Bundle();
        if (params != null)
            bundle.putString("json_params", params.toString());
        intent.putExtras(bundle);

        // Launching from the fragment sends the result to that fragment's onActivityResult with
        // the same request code.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    private static boolean isFragmentClass(Class clazz) {
        try {
            // True only for the androidx Fragment and its subclasses; anything else, including a
            // null or failing class caught below, is treated as an activity.
            if (Fragment.class.isAssignableFrom(clazz)) return true;
        } catch (Throwable e) {
            //if clazz is a bad class , maybe exception
        }
        return false;
    }
}
