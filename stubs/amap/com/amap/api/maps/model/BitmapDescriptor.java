// Stands in for the AMap SDK: a marker icon (the stand-in draws every marker as the same pin, so it keeps nothing).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
