// Stands in for the AMap SDK: the map's control switches (the stand-in draws no controls).
package com.amap.api.maps;

public final class UiSettings {
    /**
     * The flag is ignored here, while in the SDK it shows or hides the map's zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
