/*
 * Turns a directions JSON response into Route objects, nesting legs under each route and steps
 * under each leg. Each step's encoded polyline is decoded into points. After a route's legs are
 * built, a same-point check can stop the whole parse. Routes that pass get their totals and paid
 * flag computed and are appended to the shared routes list.
 */
package app.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;

import app.map.Route;
import app.map.RouteLeg;
import app.map.RouteStep;
import app.mapmatch.LocationHelper;
import app.util.CommonUtil;
import app.util.JsonParserBase;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirectionParser extends JsonParserBase {
    /**
     * This list is never cleared here, so repeated loadJson calls on one instance keep adding
     * routes.
     */
    public List<Route> routes = new ArrayList();

    public List<Route> getRoutes() {
        return this.routes;
    }

    // True when the route has no legs, or a single leg with no steps or one step of at most one point.
    public final boolean isSamePointRoute(Route route) {
        if (route != null) {
            int legCount = route.getSections().size();
            if (legCount < 1) {
                return true;
            }
            if (legCount != 1) {
                return false;
            }
            int stepCount = route.getSections().get(0).getSections().size();
            if (stepCount >= 1 && (stepCount != 1 || route.getSections().get(0).getSections().get(0).getPoints().size() > 1)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Input that parseJson cannot turn into a tree is only logged and leaves the routes list
     * unchanged.
     */
    public void loadJson(String json) {
        JsonNode parsedJson = parseJson(json);
        if (parsedJson == null) {
            Logger2.debug(getClass().getName(), "ParceDirectionApi.loadJson : illeagal json !");
        } else if (parsedJson != null) {
            // If "routes" is absent, path yields a node with no elements, so the loop does not
            // run.
            Iterator routeIterator = parsedJson.path("routes").elements();
            while (routeIterator.hasNext()) {
                JsonNode route = (JsonNode) routeIterator.next();
                String summary = route.path("summary").asText();
                // Bounds are read with get rather than path, so each route needs bounds.northeast
                // and bounds.southwest to be present.
                JsonNode routeBoundsNortheast = route.get("bounds").get("northeast");
                LatLng bounds_northeast = new LatLng(routeBoundsNortheast.path("lat").asDouble(), routeBoundsNortheast.path("lng").asDouble());
                JsonNode routeBoundsSouthwest = route.get("bounds").get("southwest");
                LatLng bounds_southwest = new LatLng(routeBoundsSouthwest.path("lat").asDouble(), routeBoundsSouthwest.path("lng").asDouble());
                // The route starts with no legs. Each parsed leg is attached below through
                // addSection.
                Route r = new Route(summary, bounds_northeast, bounds_southwest, null);
                Iterator legIterator = route.path("legs").elements();
                while (legIterator.hasNext()) {
                    JsonNode leg = (JsonNode) legIterator.next();
                    // Both addresses pass through CommonUtil.cleanAddress before being stored.
                    String startAddress = CommonUtil.cleanAddress(leg.path("start_address").asText());
                    LatLng startLocation = new LatLng(leg.path("start_location").path("lat").asDouble(), leg.path("start_location").path("lng").asDouble());
                    String endAddress = CommonUtil.cleanAddress(leg.path("end_address").asText());
                    LatLng endLocation = new LatLng(leg.path("end_location").path("lat").asDouble(), leg.path("end_location").path("lng").asDouble());
                    String distName = leg.path("distance").path("text").asText();
                    // Missing distance or duration fields read as 0 for values and an empty string
                    // for text through Jackson's path and as methods.
                    int distVal = leg.path("distance").path("value").asInt();
                    String durName = leg.path("duration").path("text").asText();
                    int durVal = leg.path("duration").path("value").asInt();
                    RouteLeg l = new RouteLeg(startAddress, startLocation, endAddress, endLocation, distName, distVal, durName, durVal, null);
                    Iterator stepIterator = leg.path("steps").elements();
                    while (stepIterator.hasNext()) {
                        JsonNode step = (JsonNode) stepIterator.next();
                        // The step's geometry comes only from decoding its polyline string. The
                        // start and end locations are stored separately.
                        List<LatLng> points = LocationHelper.decodePolyline(step.path("polyline").path("points").asText());
                        RouteStep s = new RouteStep(step.path("distance").path("text").asText(),
                                step.path("distance").path("value").asInt(),
                                step.path("duration").path("text").asText(),
                                step.path("duration").path("value").asInt(),
                                new LatLng(step.path("start_location").path("lat").asDouble(), step.path("start_location").path("lng").asDouble()),
                                new LatLng(step.path("end_location").path("lat").asDouble(), step.path("end_location").path("lng").asDouble()),
                                step.path("travel_mode").asText(),
                                step.path("maneuver").asText(),
                                step.path("html_instructions").asText(),
                                points);
                        l.addSection(s);
                    }
                    r.addSection(l);
                }
                // Returning here ends the whole parse. Routes added in earlier iterations stay in
                // the list, and later routes are never read.
                if (isSamePointRoute(r)) {
                    Logger2.error("DIRECTION_API", "ERROR! route from point equal too point");
                    return;
                }
                // Totals and the paid flag are computed only after the leg list is complete and the
                // route has passed the check.
                r.computeTotals();
                r.detectPaidSection();
                this.routes.add(r);
            }
            return;
        }
    }
}
