/*
 * Hosts one Fragment chosen at run time. The caller writes the fragment's class name into the
 * Intent with putFragmentClass. onCreate reads that name and a "statusbar" flag before calling the
 * base class. On a fresh start, loadFragment builds the fragment by reflection, gives it the
 * Intent extras as arguments and puts it in the root layout; after recreation, the restored
 * fragment is looked up instead. Activity results are passed on to the held fragment, and a
 * TouchListener, when present, sees each touch before normal dispatch.
 */
package com.lc.baselib.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lc.baselib.AppResources;
import com.lc.baselib.util.Logger;
import com.lc.baselib.widget.statusbar.StatusBarUtil;

/**
 * 承载单个Fragment的Activity，Fragment类名通过Intent传入
 */

public class FragmentSingleAct extends BaseFragAct {

    public interface TouchListener{
        boolean interceptTouch(MotionEvent event);
    }
    
    private TouchListener touchListener;
    
    /**
     * Read from the "fragment_class_name" extra; loadFragment builds it with Class.forName and
     * newInstance, so the class needs a public no-argument constructor.
     */
    private String fragmentClassName;
    
    /**
     * Set by loadFragment or by the restore lookup and cleared in finish; it stays null when the
     * name is empty or construction fails.
     */
    private Fragment fragment;

    /**
     * Taken from the "statusbar" extra; when true, initStatusBar uses a transparent status bar
     * instead of the base setup.
     */
    private boolean useStatusBar = false;
    
    /**
     * Does nothing if either argument is null. getName gives the binary name (nested classes use
     * $), which is the form Class.forName accepts in loadFragment.
     */
    public static void putFragmentClass(Intent intent, Class<?> fragmentClass) {
        if(intent != null && fragmentClass != null)
        intent.putExtra("fragment_class_name", fragmentClass.getName());
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.act_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so fragmentClassName and useStatusBar are
        // already set for anything the base onCreate calls.
        Intent intent = getIntent();
        if( intent != null ){
            this.fragmentClassName = intent.getStringExtra("fragment_class_name");
            useStatusBar = intent.getBooleanExtra("statusbar",false);
        }
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the fragment that the system restored.
        if (savedInstanceState == null) {
            loadFragment();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(AppResources.IdRes.root_layout);
        }
    }

    /**
     * 加载Fragment
     */
    private void loadFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = null;
        
        try {
            // An empty name returns early, leaving the layout empty and the transaction opened
            // above uncommitted.
            if( TextUtils.isEmpty(fragmentClassName) ) return;
            Logger.debug("FragmentSingleAct-》Fragment", fragmentClassName);
            // Lookup and construction errors are printed and leave fragment null, so the method
            // returns below without adding anything.
            fragment = (Fragment)Class.forName(fragmentClassName).newInstance();  
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (fragment == null) return;

        // The fragment's arguments are all the extras, including fragment_class_name and
        // statusbar.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        transaction.replace(AppResources.IdRes.root_layout, fragment);
        transaction.disallowAddToBackStack();
        // No back-stack entry is added, and the commit still goes through if state has already
        // been saved.
        transaction.commitAllowingStateLoss();
        this.fragment = fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(touchListener != null) {
            touchListener.interceptTouch(ev);
        }
        // An exception thrown during dispatch is swallowed, and the event is reported as handled.
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception e){
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosted fragment receives the result first, then the base class.
        Fragment fragment = getFragment();
        if( fragment != null ) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Fragment getFragment(){
        return fragment;
    }

    @Override
    public void finish() {
        // After finish, getFragment returns null, and later results are no longer passed on to the
        // fragment.
        this.fragment = null;
        super.finish();
    }

    @Override
    protected void initStatusBar(){
        if(useStatusBar){
            StatusBarUtil.setTransparentStatusBar(this);
        }else{
            super.initStatusBar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

}
