package app.sun;

import java.util.Calendar;
import java.util.TimeZone;

import app.geo.GeoCoordinate;

/**
 * Sunrise and sunset for a place and a date, by the sunrise/sunset algorithm of the Almanac for
 * Computers (official zenith 90 degrees 50 minutes: refraction and the sun's radius included).
 * Accurate to about a minute between the polar circles.
 */
public class SunTimesCalculator {

    private static final double ZENITH_OFFICIAL = 90.0 + 50.0 / 60.0;

    private final GeoCoordinate location;
    private final TimeZone timeZone;

    public SunTimesCalculator(GeoCoordinate location, TimeZone timeZone) {
        this.location = location;
        this.timeZone = timeZone;
    }

    /**
     * @return sunrise on the date of the given calendar, in this time zone; null when the sun does
     * not rise that day (polar night or midnight sun)
     */
    public Calendar getSunriseCalendar(Calendar date) {
        return toCalendar(date, computeUtcHours(date, true));
    }

    /**
     * @return sunset on the date of the given calendar, in this time zone; null when the sun does
     * not set that day
     */
    public Calendar getSunsetCalendar(Calendar date) {
        return toCalendar(date, computeUtcHours(date, false));
    }

    private Double computeUtcHours(Calendar date, boolean isSunrise) {
        Calendar local = Calendar.getInstance(timeZone);
        local.setTimeInMillis(date.getTimeInMillis());
        int dayOfYear = local.get(Calendar.DAY_OF_YEAR);

        double lngHour = location.getLongitude() / 15.0;
        double t = dayOfYear + ((isSunrise ? 6.0 : 18.0) - lngHour) / 24.0;

        // Sun's mean anomaly and true longitude
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = normalize(meanAnomaly
                + 1.916 * Math.sin(Math.toRadians(meanAnomaly))
                + 0.020 * Math.sin(Math.toRadians(2 * meanAnomaly))
                + 282.634, 360.0);

        // Right ascension, in the same quadrant as the true longitude, in hours
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)))), 360.0);
        rightAscension += Math.floor(trueLongitude / 90.0) * 90.0 - Math.floor(rightAscension / 90.0) * 90.0;
        rightAscension /= 15.0;

        // Declination and local hour angle
        double sinDec = 0.39782 * Math.sin(Math.toRadians(trueLongitude));
        double cosDec = Math.cos(Math.asin(sinDec));
        double latRad = Math.toRadians(location.getLatitude());
        double cosH = (Math.cos(Math.toRadians(ZENITH_OFFICIAL)) - sinDec * Math.sin(latRad)) / (cosDec * Math.cos(latRad));
        if (cosH > 1.0 || cosH < -1.0) {
            return null;
        }
        double hourAngle = Math.toDegrees(Math.acos(cosH));
        if (isSunrise) {
            hourAngle = 360.0 - hourAngle;
        }
        hourAngle /= 15.0;

        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        return normalize(localMeanTime - lngHour, 24.0);
    }

    private Calendar toCalendar(Calendar date, Double utcHours) {
        if (utcHours == null) {
            return null;
        }
        Calendar result = Calendar.getInstance(timeZone);
        result.setTimeInMillis(date.getTimeInMillis());
        double offsetHours = timeZone.getOffset(date.getTimeInMillis()) / 3600000.0;
        double localHours = normalize(utcHours + offsetHours, 24.0);
        int minutesOfDay = (int) Math.round(localHours * 60.0) % (24 * 60);
        result.set(Calendar.HOUR_OF_DAY, minutesOfDay / 60);
        result.set(Calendar.MINUTE, minutesOfDay % 60);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    private static double normalize(double value, double range) {
        double v = value % range;
        return v < 0 ? v + range : v;
    }
}
