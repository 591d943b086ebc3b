// Stands in for the AMap SDK: taps on the navigation view.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
}
