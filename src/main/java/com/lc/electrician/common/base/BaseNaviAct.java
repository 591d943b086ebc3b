/*
 * Ties the navigator and the navigation view to the activity's lifecycle. onCreate fetches the
 * navigator and registers the activity as its listener. onResume, onPause and onDestroy forward to
 * naviView when a subclass has set it, and onDestroy also stops navigation and unregisters. The
 * listener callbacks are empty, so a subclass overrides only the events it handles, and start and
 * end points are kept as fields for subclasses.
 */
package com.lc.electrician.common.base;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the navigation screens. onCreate gets the navigator and listens to it; the subclass sets
 * its layout and naviView after super.onCreate. The view follows the activity's lifecycle and
 * navigation stops when the screen closes.
 */
public class BaseNaviAct extends Activity implements AMapNaviListener, AMapNaviViewListener {
    /**
     * Null until the subclass assigns it; every lifecycle forward checks for that.
     */
    protected AMapNaviView naviView;
    protected AMapNavi navi;
    protected NaviLatLng startPoint;
    protected NaviLatLng endPoint;
    protected final List<NaviLatLng> startPoints = new ArrayList<>();
    protected final List<NaviLatLng> endPoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed, so the shared navigator holds no reference to this
        // activity.
        navi = AMapNavi.getInstance(getApplicationContext());
        navi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (naviView != null) {
            naviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (naviView != null) {
            naviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (naviView != null) {
            naviView.onDestroy();
        }
        // The navigator instance is shared, so without removing the listener it would keep calling
        // into a destroyed activity.
        navi.stopNavi();
        navi.removeAMapNaviListener(this);
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onNaviCancel() {
    }
}
