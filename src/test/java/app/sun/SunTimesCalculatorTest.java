package app.sun;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import app.geo.GeoCoordinate;

public class SunTimesCalculatorTest {

    private static int minutes(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    @Test
    public void sunriseAndSunsetAtAGivenDateAndPlace() {
        TimeZone jst = TimeZone.getTimeZone("Asia/Tokyo");
        Calendar day = Calendar.getInstance(jst);
        day.clear();
        day.set(2024, Calendar.JUNE, 21, 12, 0);
        // Tokyo on the solstice: sunrise 4:25, sunset 19:00 (JST)
        SunTimesCalculator tokyo = new SunTimesCalculator(new GeoCoordinate(35.68, 139.77), jst);
        assertEquals(4 * 60 + 25, minutes(tokyo.getSunriseCalendar(day)), 3);
        assertEquals(19 * 60, minutes(tokyo.getSunsetCalendar(day)), 3);

        // Tromsø in December: polar night, no sunrise or sunset
        TimeZone cet = TimeZone.getTimeZone("Europe/Oslo");
        Calendar winter = Calendar.getInstance(cet);
        winter.clear();
        winter.set(2024, Calendar.DECEMBER, 21, 12, 0);
        SunTimesCalculator tromso = new SunTimesCalculator(new GeoCoordinate(69.65, 18.96), cet);
        assertNull(tromso.getSunriseCalendar(winter));
        assertNull(tromso.getSunsetCalendar(winter));
    }
}
