/*
 * Switches the camera torch from ambient light readings while the scanner runs. start keeps the
 * CameraManager and, only when the stored focus mode is AUTO and a light sensor exists, registers
 * this object for light events. onSensorChanged then turns the torch on or off. stop unregisters
 * and drops the camera reference, so it belongs before the camera is released.
 */
package com.lc.baselib.barcode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.lc.baselib.barcode.camera.CameraManager;
import com.lc.baselib.barcode.camera.FocusMode;

final class AmbientLightManager implements SensorEventListener {

    private final Context context;
    private CameraManager cameraManager;
    /**
     * Non-null only while registered; stop uses it to decide whether there is anything to
     * unregister.
     */
    private Sensor lightSensor;

    AmbientLightManager(Context context) {
        this.context = context;
    }

    void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        if (FocusMode.fromPreferences(PreferenceManager.getDefaultSharedPreferences(context)) == FocusMode.AUTO) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // Devices without a light sensor return null; then nothing is registered and this
            // class never touches the torch.
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    void stop() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            cameraManager = null;
            lightSensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The first value of a light event is the illuminance in lux.
        float lux = sensorEvent.values[0];
        if (cameraManager != null) {
            // 光线较暗时打开闪光灯，光线较亮时关闭
            if (lux <= 45.0f) {
                cameraManager.setTorch(true);
            } else if (lux >= 450.0f) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}
