package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeoUtilsTest {

    @Test
    public void offsetComponentsTakeTheBearingInDegrees() {
        // 10 m/s for 2 s heading east: all of it east-west, none north-south
        assertEquals(20.0, GeoUtils.calcOffsetComponent(90.0, 1, 2.0, 10.0), 1e-9);
        assertEquals(0.0, GeoUtils.calcOffsetComponent(90.0, 2, 2.0, 10.0), 1e-9);
        assertEquals(20.0, GeoUtils.calcOffsetComponent(180.0, 2, 2.0, 10.0), 1e-9);
        assertEquals(0.0, GeoUtils.calcOffsetComponent(90.0, 3, 2.0, 10.0), 0.0);
    }
}
