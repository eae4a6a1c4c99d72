/*
 * Loads a straight northbound route into the app-wide matcher, turns guidance on, and feeds it
 * timed GPS positions. The first eight run alongside the route, and the reroute state kept in
 * Globals must stay at none. Up to eight more then leave the route eastwards, and the state must
 * turn to a kick.
 */
package app.mapmatch;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.LocationType;
import app.direction.DirectionConditions.RerouteStep;
import app.util.CommonUtil;
import jp.co.cysaren.maplusPlus.application.Globals;

/** The reroute decision while guiding by car: none along the route, a kick once the car is off it. */
@RunWith(RobolectricTestRunner.class)
public class MapMatcherRerouteTest {
    // a straight route north from 35.680,139.760 to 35.690,139.760 (points every ~100 m)
    private static final String JSON = "{\"routes\":[{\"summary\":\"R\",\"bounds\":{\"northeast\":{\"lat\":35.69,\"lng\":139.76},"
            + "\"southwest\":{\"lat\":35.68,\"lng\":139.76}},\"legs\":[{\"start_address\":\"A\",\"start_location\":{\"lat\":35.68,\"lng\":139.76},"
            + "\"end_address\":\"B\",\"end_location\":{\"lat\":35.69,\"lng\":139.76},\"distance\":{\"text\":\"1.1 km\",\"value\":1112},"
            + "\"duration\":{\"text\":\"2 mins\",\"value\":100},\"steps\":[{\"polyline\":{\"points\":\"%s\"},"
            + "\"distance\":{\"text\":\"1.1 km\",\"value\":1112},\"duration\":{\"text\":\"2 mins\",\"value\":100},"
            + "\"start_location\":{\"lat\":35.68,\"lng\":139.76},\"end_location\":{\"lat\":35.69,\"lng\":139.76},"
            + "\"travel_mode\":\"DRIVING\",\"html_instructions\":\"x\"}]}]}]}";

    /**
     * Builds a GPS location with the given place, bearing and time; every other argument is the
     * same on each call.
     */
    private static LocationFix fix(double lat, double lng, float bearing, long time) {
        return new LocationFix(lat, lng, 0, bearing, 5f, 10f, time, LocationType.LOC_TYPE_GPS);
    }

    @Test
    public void offTheRouteKicksARerouteAlongItDoesNot() {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        // The step's polyline is the start point followed by ten copies of one fragment, put into
        // the JSON through its %s.
        StringBuilder line = new StringBuilder("_wwxE_{_tY");
        for (int i = 0; i < 10; i++) line.append("gE?");
        MapMatcher matcher = globals.getRouteHolder();
        matcher.loadRoute(CommonUtil.parseItemList(String.format(JSON, line)).get(0));
        globals.setGuideStatus(GuideMode.GUIDE_ON);
        long t = System.currentTimeMillis();
        // Each position is 0.0001° of longitude (about 9 m) east of the route, and moves 0.0002°
        // (about 22 m) further north every 2 s, so each must come back on the route's line.
        for (int i = 0; i < 8; i++) {
            LocationFix m = matcher.matchPosition(fix(35.6800 + 0.0002 * i, 139.7601, 0f, t + 2000L * i));
            assertEquals(139.760, m.getLongitude(), 1e-6);
        }
        assertEquals(RerouteStep.REROUTE_NONE, globals.getRerouteState());
        // These head east from about 80 m off the route, moving 0.0003° (about 27 m) per 2 s, with
        // times following on from the first run. The loop ends at the first position that changes
        // the state.
        for (int i = 0; i < 8 && globals.getRerouteState() == RerouteStep.REROUTE_NONE; i++) {
            matcher.matchPosition(fix(35.6816, 139.7610 + 0.0003 * i, 90f, t + 16000L + 2000L * i));
        }
        assertEquals(RerouteStep.REROUTE_MM_REROUTE_KICK, globals.getRerouteState());
    }
}
