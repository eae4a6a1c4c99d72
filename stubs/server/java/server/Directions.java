// Stands in for the app's web API server: routes between points (gmapi/direction.php), answered in
// the Directions JSON form that app.intent.DirectionParser reads.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Simple computed roads: each leg runs along a grid, latitude first (route 1), longitude first
 * (route 2) or with the latitude change split around the longitude run (route 3); a straight leg
 * gets detours to either side as its alternatives. Up to three routes when alternatives=true and
 * there are no waypoints, else one. One step per straight run, points every ~100 m, maneuvers
 * turn-left/turn-right from the change of direction. Car 40 km/h, walking 4.8 km/h; a car route
 * that may use toll roads (no avoid=tolls) runs the longest step of a leg of 5 km or more as a
 * toll section at 80 km/h, its html_instructions naming 有料区間. A leg whose ends are equal is
 * one step of one point.
 */
public class Directions {
    static final double EARTH_RADIUS = 6371000.0;
    static final double POINT_SPACING = 100.0;
    static final double CAR_SPEED = 40000.0 / 3600.0;
    static final double TOLL_SPEED = 80000.0 / 3600.0;
    static final double WALK_SPEED = 4800.0 / 3600.0;
    static final double TOLL_MIN_LEG = 5000.0;

    private final Places places;

    Directions(WebApiServer server) {
        this.places = server.places;
    }

    JsonNode route(Map<String, String> params) {
        ObjectNode root = WebApiServer.JSON.createObjectNode();
        ArrayNode routes = root.putArray("routes");
        // Only "ja" gives Japanese text; any other language falls back to English, while the
        // Directions API answers in many languages.
        boolean japanese = "ja".equals(params.get("language"));
        // Any mode but walking, bicycling and transit included, is routed and labelled as DRIVING,
        // unlike the Directions API, which has its own bicycling and transit routes.
        boolean walking = "walking".equals(params.get("mode"));
        boolean mayUseToll = !walking && (params.get("avoid") == null || !params.get("avoid").contains("tolls"));

        String origin = params.get("origin");
        Integer heading = null;
        if (origin != null && origin.startsWith("heading=") && origin.indexOf(':') > 0) {
            int colon = origin.indexOf(':');
            heading = Accounts.parseInt(origin.substring("heading=".length(), colon), 0);
            origin = origin.substring(colon + 1);
        }
        List<double[]> points = new ArrayList<>();
        points.add(parseLatLng(origin));
        String waypoints = params.get("waypoints");
        if (waypoints != null && !waypoints.isEmpty()) {
            for (String w : waypoints.split("\\|")) {
                // The optimize: flag is dropped, so waypoints keep the order sent; the Directions
                // API reorders them when it is optimize:true.
                if (w.startsWith("optimize:")) {
                    continue;
                }
                // A via: waypoint still ends one leg and starts the next here, whereas the
                // Directions API passes through it within a single leg.
                points.add(parseLatLng(w.startsWith("via:") ? w.substring(4) : w));
            }
        }
        points.add(parseLatLng(params.get("destination")));
        for (double[] p : points) {
            if (p == null) {
                // Only "lat,lng" text is read, so an address or place id, which the Directions API
                // would geocode, gives NOT_FOUND for the whole request.
                root.put("status", "NOT_FOUND");
                return root;
            }
        }

        int[] variants = ("true".equals(params.get("alternatives")) && points.size() == 2) ? new int[]{0, 1, 2} : new int[]{0};
        if (heading != null && bearingGap(heading, points.get(0), corners(points.get(0), points.get(1), 1))
                < bearingGap(heading, points.get(0), corners(points.get(0), points.get(1), 0))) {
            // the route that sets off the way the car is heading comes first
            variants[0] = 1;
            if (variants.length > 1) {
                variants[1] = 0;
            }
        }
        for (int n = 0; n < variants.length; n++) {
            routes.add(buildRoute(points, variants[n], n, walking, mayUseToll && n == 0, japanese));
        }
        root.put("status", "OK");
        return root;
    }

    private ObjectNode buildRoute(List<double[]> points, int variant, int index, boolean walking, boolean toll, boolean japanese) {
        ObjectNode route = WebApiServer.JSON.createObjectNode();
        route.put("summary", (japanese ? "ルート" : "Route ") + (index + 1));
        double[] ne = {-90, -180};
        double[] sw = {90, 180};
        ArrayNode legs = route.putArray("legs");
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i);
            double[] b = points.get(i + 1);
            List<double[]> corners = corners(a, b, variant);
            for (double[] c : corners) {
                ne[0] = Math.max(ne[0], c[0]);
                ne[1] = Math.max(ne[1], c[1]);
                sw[0] = Math.min(sw[0], c[0]);
                sw[1] = Math.min(sw[1], c[1]);
            }
            legs.add(buildLeg(corners, walking, toll, japanese));
        }
        ObjectNode bounds = route.putObject("bounds");
        putLatLng(bounds.putObject("northeast"), ne);
        putLatLng(bounds.putObject("southwest"), sw);
        route.put("copyrights", "");
        route.putArray("warnings");
        return route;
    }

    private ObjectNode buildLeg(List<double[]> corners, boolean walking, boolean toll, boolean japanese) {
        ObjectNode leg = WebApiServer.JSON.createObjectNode();
        double[] a = corners.get(0);
        double[] b = corners.get(corners.size() - 1);
        leg.put("start_address", addressOf(a));
        putLatLng(leg.putObject("start_location"), a);
        leg.put("end_address", addressOf(b));
        putLatLng(leg.putObject("end_location"), b);
        ArrayNode steps = leg.putArray("steps");

        double legLength = 0;
        int longest = -1;
        for (int i = 0; i + 1 < corners.size(); i++) {
            double d = distance(corners.get(i), corners.get(i + 1));
            legLength += d;
            if (longest < 0 || d > distance(corners.get(longest), corners.get(longest + 1))) {
                longest = i;
            }
        }
        int tollStep = (toll && legLength >= TOLL_MIN_LEG) ? longest : -1;
        int legDistance = 0;
        int legDuration = 0;
        if (corners.size() == 1) {
            // start and goal are the same point
            steps.add(buildStep(corners, 0, 0, walking, "", "", japanese));
        }
        for (int i = 0; i + 1 < corners.size(); i++) {
            double[] from = corners.get(i);
            double[] to = corners.get(i + 1);
            double length = distance(from, to);
            double speed = walking ? WALK_SPEED : (i == tollStep ? TOLL_SPEED : CAR_SPEED);
            int meters = (int) Math.round(length);
            int seconds = (int) Math.max(1, Math.round(length / speed));
            String maneuver = "";
            String text;
            if (i == 0) {
                text = headText(from, to, japanese);
            } else {
                maneuver = turn(corners.get(i - 1), from, to);
                text = turnText(maneuver, japanese);
            }
            if (i == tollStep) {
                text += japanese ? "（有料区間）" : " (toll road / 有料区間)";
            }
            steps.add(buildStep(densify(from, to), meters, seconds, walking, maneuver, text, japanese));
            legDistance += meters;
            legDuration += seconds;
        }
        putValue(leg.putObject("distance"), distanceText(legDistance), legDistance);
        putValue(leg.putObject("duration"), durationText(legDuration, japanese), legDuration);
        return leg;
    }

    private ObjectNode buildStep(List<double[]> points, int meters, int seconds, boolean walking, String maneuver,
                                 String html, boolean japanese) {
        ObjectNode step = WebApiServer.JSON.createObjectNode();
        step.putObject("polyline").put("points", encodePolyline(points));
        putValue(step.putObject("distance"), distanceText(meters), meters);
        putValue(step.putObject("duration"), durationText(seconds, japanese), seconds);
        putLatLng(step.putObject("start_location"), points.get(0));
        putLatLng(step.putObject("end_location"), points.get(points.size() - 1));
        step.put("travel_mode", walking ? "WALKING" : "DRIVING");
        if (!maneuver.isEmpty()) {
            step.put("maneuver", maneuver);
        }
        step.put("html_instructions", html);
        return step;
    }

    /** The corner points of a leg from a to b for a route variant (see the class comment). */
    static List<double[]> corners(double[] a, double[] b, int variant) {
        List<double[]> c = new ArrayList<>();
        c.add(a);
        double dLat = b[0] - a[0];
        double dLng = b[1] - a[1];
        if (Math.abs(dLat) < 1e-7 && Math.abs(dLng) < 1e-7) {
            return c;
        }
        boolean straight = Math.abs(dLat) < 1e-6 || Math.abs(dLng) < 1e-6;
        if (straight && variant != 0) {
            double side = (variant == 1 ? 1 : -1) * Math.max(0.002, 0.25 * Math.max(Math.abs(dLat), Math.abs(dLng)));
            if (Math.abs(dLat) < 1e-6) {
                c.add(new double[]{a[0] + side, a[1]});
                c.add(new double[]{a[0] + side, b[1]});
            } else {
                c.add(new double[]{a[0], a[1] + side});
                c.add(new double[]{b[0], a[1] + side});
            }
        } else if (!straight && variant == 0) {
            c.add(new double[]{b[0], a[1]});
        } else if (!straight && variant == 1) {
            c.add(new double[]{a[0], b[1]});
        } else if (!straight) {
            c.add(new double[]{a[0] + dLat / 2, a[1]});
            c.add(new double[]{a[0] + dLat / 2, b[1]});
        }
        c.add(b);
        return c;
    }

    /** Points from a to b (both included) no more than POINT_SPACING apart. */
    static List<double[]> densify(double[] a, double[] b) {
        List<double[]> points = new ArrayList<>();
        int parts = Math.max(1, (int) Math.ceil(distance(a, b) / POINT_SPACING));
        for (int i = 0; i <= parts; i++) {
            double t = (double) i / parts;
            points.add(new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
        }
        return points;
    }

    private String addressOf(double[] p) {
        String address = places.addressNear(p, 300.0);
        return address != null ? address : String.format(Locale.ROOT, "%.6f,%.6f", p[0], p[1]);
    }

    /** turn-left / turn-right / straight at b, coming from a and going to c (x = lng, y = lat). */
    static String turn(double[] a, double[] b, double[] c) {
        double x1 = b[1] - a[1];
        double y1 = b[0] - a[0];
        double x2 = c[1] - b[1];
        double y2 = c[0] - b[0];
        double cross = x1 * y2 - y1 * x2;
        double dot = x1 * x2 + y1 * y2;
        if (Math.abs(cross) <= 1e-12 && dot > 0) {
            return "straight";
        }
        return cross > 0 ? "turn-left" : "turn-right";
    }

    private static String headText(double[] from, double[] to, boolean japanese) {
        double bearing = bearing(from, to);
        int i = (int) Math.round(bearing / 45.0) % 8;
        String[] en = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        String[] ja = {"北", "北東", "東", "南東", "南", "南西", "西", "北西"};
        return japanese ? "<b>" + ja[i] + "</b>に進む" : "Head <b>" + en[i] + "</b>";
    }

    private static String turnText(String maneuver, boolean japanese) {
        switch (maneuver) {
            case "turn-left": return japanese ? "<b>左折</b>する" : "Turn <b>left</b>";
            case "turn-right": return japanese ? "<b>右折</b>する" : "Turn <b>right</b>";
            default: return japanese ? "<b>直進</b>する" : "Continue <b>straight</b>";
        }
    }

    static String distanceText(int meters) {
        return meters >= 1000 ? String.format(Locale.ROOT, "%.1f km", meters / 1000.0) : meters + " m";
    }

    static String durationText(int seconds, boolean japanese) {
        int minutes = seconds == 0 ? 0 : Math.max(1, (int) Math.round(seconds / 60.0));
        int hours = minutes / 60;
        minutes %= 60;
        if (japanese) {
            return (hours > 0 ? hours + "時間" : "") + (hours > 0 && minutes == 0 ? "" : minutes + "分");
        }
        String m = minutes + (minutes == 1 ? " min" : " mins");
        return hours > 0 ? hours + (hours == 1 ? " hour " : " hours ") + m : m;
    }

    private static double bearingGap(int heading, double[] from, List<double[]> corners) {
        double gap = Math.abs(bearing(from, corners.get(Math.min(1, corners.size() - 1))) - heading) % 360;
        return gap > 180 ? 360 - gap : gap;
    }

    static double bearing(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Great-circle distance in meters. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "lat,lng" to {lat, lng}, or null. */
    static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The encoded polyline form (1e-5 degree steps) that LocationHelper.decodePolyline reads. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : (value << 1);
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static void putLatLng(ObjectNode node, double[] p) {
        node.put("lat", p[0]);
        node.put("lng", p[1]);
    }

    private static void putValue(ObjectNode node, String text, int value) {
        node.put("text", text);
        node.put("value", value);
    }
}
