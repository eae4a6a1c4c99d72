package app.intent;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.map.Route;
import app.map.RouteLeg;
import app.map.RouteStep;
import app.util.CommonUtil;

/** The Directions answer parsed in the field order every reader of app.map.Route decodes. */
@RunWith(RobolectricTestRunner.class)
public class DirectionParserTest {
    private static final String LINE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";

    private static String step(int meters, int seconds, String maneuver, String html) {
        return "{\"polyline\":{\"points\":\"" + LINE + "\"},\"distance\":{\"text\":\"" + meters + " m\",\"value\":" + meters
                + "},\"duration\":{\"text\":\"1 min\",\"value\":" + seconds + "},\"start_location\":{\"lat\":1,\"lng\":2},"
                + "\"end_location\":{\"lat\":3,\"lng\":4},\"travel_mode\":\"DRIVING\","
                + (maneuver == null ? "" : "\"maneuver\":\"" + maneuver + "\",") + "\"html_instructions\":\"" + html + "\"}";
    }

    private static String leg(String from, String to, int meters, int seconds, String steps) {
        return "{\"start_address\":\"" + from + "\",\"start_location\":{\"lat\":35.0,\"lng\":139.0},\"end_address\":\"" + to
                + "\",\"end_location\":{\"lat\":35.1,\"lng\":139.1},\"distance\":{\"text\":\"x\",\"value\":" + meters
                + "},\"duration\":{\"text\":\"y\",\"value\":" + seconds + "},\"steps\":[" + steps + "]}";
    }

    private static String route(String legs) {
        return "{\"routes\":[{\"summary\":\"R\",\"bounds\":{\"northeast\":{\"lat\":36,\"lng\":140},"
                + "\"southwest\":{\"lat\":34,\"lng\":138}},\"legs\":[" + legs + "]}]}";
    }

    @Test
    public void shiftedFieldsReadBackAsTheReadersExpect() {
        String json = route(leg("Start", "Via", 700, 60, step(500, 40, null, "Head <b>north</b>") + ","
                + step(200, 20, "turn-left", "Turn <b>left</b>（有料区間）"))
                + "," + leg("Via", "Goal", 300, 30, step(300, 30, "turn-right", "Turn <b>right</b>")));
        Route r = CommonUtil.parseItemList(json).get(0);
        // WebApi: the start's address, the via point's and the goal's
        assertEquals("Start", r.getFirstSectionName());
        assertEquals("Via", r.getSectionName(0));
        assertEquals("Goal", r.getSectionName(1));
        // FragmentMap's panorama: the bounds' corners
        assertEquals(new LatLng(36, 140), r.getOrigin());
        assertEquals(new LatLng(34, 138), r.getDestination());
        // totals over the legs; the paid flag from a toll section's instruction
        assertEquals(1000, r.distance);
        assertEquals(90, r.getDuration());
        assertTrue(r.isPaid());
        // guidance: leg ends, step distance (metres in mode), the next turn (arrival), the instruction
        RouteLeg leg = r.getSection(0);
        assertEquals(new LatLng(35.0, 139.0), leg.getOrigin());
        assertEquals(new LatLng(35.1, 139.1), leg.getDestination());
        RouteStep second = leg.getSections().get(1);
        assertEquals(200, second.getMode());
        assertEquals(20, second.getDistance());
        assertEquals("turn-left", second.getArrival());
        assertEquals("Turn <b>left</b>（有料区間）", second.getDescription());
        assertEquals(3, second.getPoints().size());

        // no toll section: not paid
        assertFalse(CommonUtil.parseItemList(route(leg("A", "B", 300, 30, step(300, 30, null, "x")))).get(0).isPaid());
        // start equal to goal (one step of one point): no route
        String samePoint = route(leg("A", "A", 0, 0, step(0, 0, null, "").replace(LINE, "_p~iF~ps|U")));
        assertTrue(CommonUtil.parseItemList(samePoint).isEmpty());
    }
}
