/*
 * Shared base for sensor listeners. It keeps one static SensorManager for all instances, registers
 * the first sensor of a given type, and ignores accuracy changes.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public abstract class SensorListenerBase implements SensorEventListener {
    public static SensorManager sensorManager;

    public static void setSensorManager(SensorManager sensorManager) {
        SensorListenerBase.sensorManager = sensorManager;
    }

    /**
     * Requires setSensorManager to have been called first. Returns false when the device lists no
     * sensor of that type.
     */
    public boolean registerSensor(int sensorType, int samplingPeriod) {
        boolean b;
        List<Sensor> sensorList = sensorManager.getSensorList(sensorType);
        if (sensorList.size() > 0) {
            sensorManager.registerListener(this, sensorList.get(0), samplingPeriod);
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
