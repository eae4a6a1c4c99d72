// Stands in for the app's web API server: place search (place/place.php) over data/places.json.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every keyword word ("+", spaces and full-width spaces split words) must be in the name or the
 * address. Results are sorted by distance from location ("lat,lng") when given, at most
 * max_results. status OK, ZERO_RESULTS, INVALID_REQUEST (no keyword), or OVER_QUERY_LIMIT once
 * place_query_limit searches were answered.
 */
public class Places {
    private final WebApiServer server;
    private final JsonNode places;
    private int queryLimit;
    private int queries = 0;

    Places(WebApiServer server) {
        this.server = server;
        this.places = server.readData("places.json").path("places");
        this.queryLimit = server.config.path("place_query_limit").asInt(Integer.MAX_VALUE);
    }

    synchronized void setQueryLimit(int limit) {
        queryLimit = limit;
        queries = 0;
    }

    synchronized JsonNode search(Map<String, String> params) {
        ObjectNode root = WebApiServer.JSON.createObjectNode();
        ArrayNode results = root.putArray("results");
        String keyword = params.get("keyword");
        String[] words = keyword == null ? new String[0] : keyword.trim().split("[+\\s\u3000]+");
        if (words.length == 0 || words[0].isEmpty()) {
            root.put("status", "INVALID_REQUEST");
            return root;
        }
        if (queries >= queryLimit) {
            root.put("status", "OVER_QUERY_LIMIT");
            return root;
        }
        queries++;
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode place : places) {
            String text = (place.path("name").asText() + " " + place.path("formatted_address").asText()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word.toLowerCase(Locale.ROOT));
            }
            if (all) {
                found.add(place);
            }
        }
        double[] from = Directions.parseLatLng(params.get("location"));
        if (from != null) {
            found.sort(Comparator.comparingDouble(p -> Directions.distance(from,
                    new double[]{p.path("lat").asDouble(), p.path("lng").asDouble()})));
        }
        int max = server.config.path("place_max_results").asInt(20);
        for (JsonNode place : found.subList(0, Math.min(max, found.size()))) {
            ObjectNode result = results.addObject();
            result.put("name", place.path("name").asText());
            result.put("formatted_address", place.path("formatted_address").asText());
            ObjectNode location = result.putObject("geometry").putObject("location");
            location.put("lat", place.path("lat").asDouble());
            location.put("lng", place.path("lng").asDouble());
        }
        root.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return root;
    }

    /** The address of the nearest place within maxMeters, or null. */
    String addressNear(double[] point, double maxMeters) {
        String address = null;
        double best = maxMeters;
        for (JsonNode place : places) {
            double d = Directions.distance(point, new double[]{place.path("lat").asDouble(), place.path("lng").asDouble()});
            if (d <= best) {
                best = d;
                address = place.path("formatted_address").asText();
            }
        }
        return address;
    }
}
