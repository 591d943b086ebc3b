// Stands in for the AMap SDK: makes marker icons from drawable resources.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        // resId is ignored here, while the SDK builds the icon from that drawable.
        return new BitmapDescriptor();
    }
}
