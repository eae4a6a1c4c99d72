/*
 * Parses a geocoding JSON reply into a status string and a list of Waypoint entries. Each entry is
 * built from a result's geometry location, its name and its cleaned formatted address.
 * parseResponse appends to the results list and never clears it, so repeated calls add up their
 * entries. When parseJson yields null, status stays null and nothing is added.
 */
package app.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;

import app.map.Waypoint;
import app.util.CommonUtil;
import app.util.JsonParserBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeocodeResponse extends JsonParserBase {
    public String status = null;

    public final List<Waypoint> results = new ArrayList();

    public List<Waypoint> getResults() {
        return this.results;
    }

    public String getStatus() {
        return this.status;
    }

    public void parseResponse(String responseStr) {
        JsonNode root = parseJson(responseStr);
        if (root != null) {
            Iterator<JsonNode> resultList = root.path("results").elements();
            this.status = root.path("status").asText();
            while (resultList.hasNext()) {
                JsonNode result = resultList.next();
                Waypoint entry = new Waypoint(new LatLng(result.path("geometry").path("location").path("lat").asDouble(), result.path("geometry").path("location").path("lng").asDouble()), result.path("name").asText(), CommonUtil.cleanAddress(result.path("formatted_address").asText()));
                this.results.add(entry);
            }
        }
    }
}
