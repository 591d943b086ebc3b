// Stands in for the AMap SDK: a marker icon, kept as the drawable resource it was made from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resId == resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }
}
