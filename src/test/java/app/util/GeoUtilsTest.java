package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

import app.direction.DirectionConditions.LocationType;
import app.mapmatch.LocationFix;
import app.mapmatch.MapMatcher;

public class GeoUtilsTest {

    @Test
    public void offsetComponentsTakeTheBearingInDegrees() {
        // 10 m/s for 2 s heading east: all of it east-west, none north-south
        assertEquals(20.0, GeoUtils.calcOffsetComponent(90.0, 1, 2.0, 10.0), 1e-9);
        assertEquals(0.0, GeoUtils.calcOffsetComponent(90.0, 2, 2.0, 10.0), 1e-9);
        assertEquals(20.0, GeoUtils.calcOffsetComponent(180.0, 2, 2.0, 10.0), 1e-9);
        assertEquals(0.0, GeoUtils.calcOffsetComponent(90.0, 3, 2.0, 10.0), 0.0);
    }

    /** Raw fixes of a car going due east at 25 m/s, one a second, newest first. */
    private static BoundedQueue<MapMatcher.HistoryEntry> driveEast(int fixes) {
        BoundedQueue<MapMatcher.HistoryEntry> histories = new BoundedQueue<>(30);
        for (int i = 0; i < fixes; i++) {
            LocationFix raw = new LocationFix(35.68, 139.76 + GeoUtils.metersToLngDegrees(35.68, 25.0 * i), 0, 90f, 5f, 25f,
                    1_000_000L + 1000L * i, LocationType.LOC_TYPE_GPS);
            histories.addFirst(new MapMatcher.HistoryEntry(false, true, raw, raw, null, 0));
        }
        return histories;
    }

    @Test
    public void recentFixesOfAFastDriveEastStayInTheirArea() {
        // the area is widest along the way the car goes (east-west), so the spread of 100 m fits
        assertTrue(GeoUtils.isGpsDataTolerable(driveEast(5)));
        // fewer fixes than the buffer, just after tracking starts: the area's centre is their mean
        assertTrue(GeoUtils.isGpsDataTolerable(driveEast(3)));
    }
}
