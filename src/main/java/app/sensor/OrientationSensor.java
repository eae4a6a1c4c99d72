/*
 * Turns paired accelerometer and magnetic-field readings into compass headings in degrees and
 * keeps recent headings in a shared bounded history. registerSensors clears the history and
 * subscribes to both sensors. Each onSensorChanged stores the newest reading of one type. Once
 * both types are present, it builds a rotation matrix, remaps it for the display rotation in
 * computeOrientation, and pushes the heading through addHeading. averageHeading reads the front of
 * that history under the same lock to give a smoothed heading over a requested time span.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import app.direction.DirectionConditions;
import app.util.AngleSmoother;
import app.util.BoundedQueue;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.application.MainActivity;

public class OrientationSensor extends SensorListenerBase {
    /**
     * Latest reading of each sensor, cloned from the event so later events cannot change it. Both
     * are reset to null after each heading, so every heading needs a fresh reading of each type.
     */
    public float[] accelerometerValues = null;
    public float[] magneticValues = null;
    /**
     * Recent headings in degrees, created with capacity 30. It is also the lock shared by
     * addHeading and averageHeading.
     */
    public final BoundedQueue<Float> history;

    public Context context = null;

    public OrientationSensor(Context context2) {
        if (context2 != null) {
            this.context = context2;
            // The manager is stored statically in SensorListenerBase and shared by every listener.
            // With a null context it is left unchanged, so registration then relies on an earlier
            // call.
            SensorListenerBase.setSensorManager((SensorManager) this.context.getSystemService("sensor"));
        }
        this.history = new BoundedQueue<>(30);
    }

    // Remaps the rotation matrix to the current display rotation before computing the orientation
    public void computeOrientation(final float[] rotationMatrix, final float[] values) {

        // Requires context to be a MainActivity, since a null or other context fails here. The
        // value is one of the Surface.ROTATION_0 to ROTATION_270 constants, 0 to 3.
        final int rotation = ((MainActivity) context).getWindowManager().getDefaultDisplay().getRotation();

        if (rotation == 0) {
            SensorManager.getOrientation(rotationMatrix, values);
        } else {
            final float[] adjustedRotationMatrix = new float[16];
            if (rotation == 1) {
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, adjustedRotationMatrix);
            } else if (rotation == 2) {
                final float[] inR2 = new float[16];
                // Half-turn: the quarter-turn remap is applied twice, through inR2, to rotate the
                // axes by 180 degrees.
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, inR2);
                SensorManager.remapCoordinateSystem(inR2, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, adjustedRotationMatrix);
            } else if (rotation == 3) {
                // Rotation 3 uses the opposite quarter-turn mapping from rotation 1.
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, adjustedRotationMatrix);
            }
            // Fills values with azimuth, pitch and roll in radians.
            SensorManager.getOrientation(adjustedRotationMatrix, values);
        }
    }

    /**
     * Returns a heading from the first size history entries, or -1 when the history holds fewer.
     * size is sampleSeconds / 60 + 1 with integer division, so 0 to 59 seconds gives 1 entry and
     * 120 gives 3.
     */
    public float averageHeading(final int sampleSeconds) {
        float valAvg = -1.0f;

        final int secondReadingRate = 60;
        final int size = (sampleSeconds / secondReadingRate) + 1;                 // number of sample points to select
        List<Float> vals = new ArrayList<>();       // temporary list containing values to calculate

        // Values are copied under the history lock so addHeading cannot change the queue mid-copy.
        // The smoothing runs after the lock is released.
        synchronized (history) {
            if (size <= history.size()) {
                for (int idx = 0; idx < size; idx++) {
                    vals.add(history.get(idx));
                }
            }
        }

        if (size <= vals.size()) {
            final AngleSmoother smoother = new AngleSmoother(vals);
            valAvg = smoother.getAngle();
        }

        return valAvg;
    }

    /**
     * Returns false if either sensor is missing. The accelerometer is registered first. If the
     * magnetic sensor then fails, the listener is unregistered again so no half-done registration
     * is left.
     */
    public boolean registerSensors() {
        history.clear();
        boolean isRegisteredSuccess = registerSensor(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
        if (isRegisteredSuccess) {
            isRegisteredSuccess = registerSensor(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_UI);
            if (!isRegisteredSuccess) {
                unregisterSensors();
                Logger2.error("SensorOrientation", "registsensor() : RegistCallback Error!");
            }
        }
        return isRegisteredSuccess;
    }

    /**
     * Locks both this object and history. notifyAll wakes any thread waiting on this object's
     * monitor for a new heading.
     */
    public synchronized void addHeading(final float heading) {
        synchronized (history) {
            history.addFirst(heading);
        }
        notifyAll();
    }

    public void unregisterSensors() {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values.clone();
                break;
        }

        if (magneticValues != null && accelerometerValues != null) {
            final float[] values = new float[3];
            final float[] R = new float[16];
            // The inclination matrix is not needed, so a scratch array is passed for it.
            SensorManager.getRotationMatrix(R, new float[16], accelerometerValues, magneticValues);

            final float[] appliedR = new float[3];
            computeOrientation(R, appliedR);

            // Azimuth in radians becomes degrees in 0 to 360; for example, -30 degrees becomes 360
            // - 30 = 330.
            float headingDegrees = (float) Math.toDegrees(appliedR[0]);
            if (headingDegrees < 0) {
                headingDegrees = (360 - Math.abs(headingDegrees));
            }

            // Detailed logging happens only while the reroute-blocked flag is set.
            if (DirectionConditions.isRerouteBlocked) {
                Logger2.info("onSensorChanged", "1) 地磁気+加速度センサー: 方位角（度）： "
                        + String.format("%3.1f", headingDegrees) + ": 方位角(ラジアン)： "
                        + String.format("%3.1f", appliedR[0]) + ", 傾斜角： " + String.format("%3.1f", Math.toDegrees(appliedR[1]))
                        + ", 回転角： " + String.format("%3.1f", Math.toDegrees(appliedR[2])));
            }

            addHeading(headingDegrees);
            // Both readings are cleared so the next heading waits for a new reading from each
            // sensor.
            magneticValues = null;
            accelerometerValues = null;
        }
    }
}
