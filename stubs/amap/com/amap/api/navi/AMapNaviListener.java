// Stands in for the AMap SDK: navigation events, in the order init -> route calculated -> navigation started -> arrived.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;

/**
 * The SDK's listener declares many more callbacks than these five.
 */
public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess(AMapCalcRouteResult result);

    void onCalculateRouteFailure(AMapCalcRouteResult result);

    void onStartNavi(int type);

    void onArriveDestination();
}
