package app.util;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** Auto day/night: daytime between sunrise and sunset at the place, in the device's zone. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilDayNightTest {

    /** On the equator, in a zone whose clock now shows localMinutes, at the matching solar time. */
    private static Boolean isDaytimeAtLocalClock(int localMinutes) {
        int nowUtc = (int) ((System.currentTimeMillis() / 60000L) % 1440);
        int offset = localMinutes - nowUtc;
        if (offset < -720) offset += 1440;
        if (offset > 720) offset -= 1440;
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            return CommonUtil.isDaytime(new LatLng(0.0, offset / 4.0));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void noonIsDayMidnightAndLateEveningAreNight() {
        assertEquals(Boolean.TRUE, isDaytimeAtLocalClock(12 * 60));
        assertEquals(Boolean.TRUE, isDaytimeAtLocalClock(8 * 60));
        assertEquals(Boolean.FALSE, isDaytimeAtLocalClock(0));
        assertEquals(Boolean.FALSE, isDaytimeAtLocalClock(21 * 60));
    }
}
