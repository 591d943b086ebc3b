// Stands in for the AMap SDK: how an AMapLocationClient locates (once or continuous).
package com.amap.api.location;

public class AMapLocationClientOption {
    /** The app sets only Hight_Accuracy: GPS and network. */
    public enum AMapLocationMode { Hight_Accuracy }

    private boolean onceLocation;
    private long interval = 2000;
    private long httpTimeOut = 30000;

    /** The client always locates with GPS and network, which is what the one mode means. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        // The mode argument is ignored here, while the SDK picks its providers by it among
        // Hight_Accuracy, Battery_Saving and Device_Sensors.
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public long getInterval() {
        return interval;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }
}
