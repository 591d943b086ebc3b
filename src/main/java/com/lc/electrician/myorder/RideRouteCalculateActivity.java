/*
 * Runs riding navigation between two points passed in the intent as "start_navilatlng" and
 * "end_navilatlng". onCreate puts them into the base class's start and end lists. Once navigation
 * has initialised, a riding route is calculated from the first start point to the first end point.
 * When that succeeds, navigation starts, and cancelling it closes the screen.
 */
package com.lc.electrician.myorder;

import android.os.Bundle;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.lc.electrician.R;
import com.lc.electrician.common.base.BaseNaviAct;

/**
 * 骑行路线规划页面
 */
public class RideRouteCalculateActivity extends BaseNaviAct {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_basic_navi);
        startPoint = getIntent().getParcelableExtra("start_navilatlng");
        endPoint = getIntent().getParcelableExtra("end_navilatlng");

        naviView = findViewById(R.id.navi_view);
        naviView.onCreate(bundle);
        naviView.setAMapNaviViewListener(this);
        navi.setEmulatorNaviSpeed(135);
        startPoints.add(startPoint);
        endPoints.add(endPoint);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // Route calculation waits for this callback, because the points are only collected in
        // onCreate.
        navi.calculateRideRoute(startPoints.get(0), endPoints.get(0));
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        super.onCalculateRouteSuccess(aMapCalcRouteResult);
        navi.startNavi(1);
    }

    @Override
    public void onNaviCancel() {
        super.onNaviCancel();
        finish();
    }
}
