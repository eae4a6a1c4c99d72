/*
 * Builds a one-leg, one-step route by hand and loads it into the app-wide matcher with guidance
 * on. A position close to the road must come back on the road, and a farther one must come back
 * unchanged.
 */
package app.mapmatch;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.LocationType;
import app.map.Route;
import app.map.RouteLeg;
import app.map.RouteStep;
import jp.co.cysaren.maplusPlus.application.Globals;

/** The matching of a fix to the guided route. */
@RunWith(RobolectricTestRunner.class)
public class MapMatcherTest {

    private static LocationFix fix(double lat, double lng, long time) {
        return new LocationFix(lat, lng, 0.0, 90f, 5f, 10f, time, LocationType.LOC_TYPE_GPS);
    }

    @Test
    public void fixesWithin30mAreSnappedToTheRouteFartherOnesStayRaw() {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        // a straight road eastwards along 35.0N, about 900 m long
        List<LatLng> points = new ArrayList<>();
        // Eleven points 0.001° of longitude apart, about 91 m each at 35°N.
        for (int i = 0; i <= 10; i++) points.add(new LatLng(35.0, 139.0 + i * 0.001));
        RouteStep step = new RouteStep("0.9 km", 900, "1 min", 60, points.get(0), points.get(10),
                "DRIVING", "", "east", points);
        RouteLeg leg = new RouteLeg("A", points.get(0), "B", points.get(10), "0.9 km", 900, "1 min", 60, null);
        leg.addSection(step);
        Route route = new Route("road", new LatLng(35.0, 139.01), new LatLng(35.0, 139.0), null);
        route.addSection(leg);
        route.computeTotals();

        MapMatcher matcher = globals.getRouteHolder();
        matcher.loadRoute(route);
        globals.setGuideStatus(GuideMode.GUIDE_ON);

        long t = 1_000_000L;
        // The first position is fed in only to give the matcher an earlier one; the later
        // positions come 1 s apart.
        matcher.matchPosition(fix(35.0001, 139.003, t));
        LocationFix near = matcher.matchPosition(fix(35.0001, 139.004, t + 1000)); // ~11 m north
        // 0.0001° of latitude is about 11 m, under the 30 m limit, so the latitude is moved onto
        // the road's 35.0 and the longitude stays near 139.004.
        assertEquals(35.0, near.getLatitude(), 1e-6);
        assertEquals(139.004, near.getLongitude(), 1e-5);

        LocationFix far = matcher.matchPosition(fix(35.0004, 139.005, t + 2000)); // ~44 m north
        // At about 44 m, past the 30 m limit, the position's own latitude comes back.
        assertEquals(35.0004, far.getLatitude(), 1e-9);
    }
}
