/*
 * Keeps one process-wide bearing in a static field, starting at 360, and declares a play or stop
 * status.
 */
package voice;

public class Bearing {

    public enum PlayStatus {
        STATUS_PLAY,
        STATUS_STOP,

    };

    public static int bearing = 360;

    public static int getBearing() {
        return bearing;
    }

    public static void setBearing(int bearing) {
        Bearing.bearing = bearing;
    }
}
