/*
 * Parses the JSON from a navigation URL into public fields and derives a Waypoint destination from
 * them. poiId, poiName, lat, lng, schemeName and hostName are required. address and
 * maplusReturnRange are optional, and the second overrides the 200 default. Malformed JSON or a
 * missing or mistyped required key is caught and printed, which leaves destinationInfo null and
 * any later fields unset; callers test destinationInfo to detect that failure.
 */
package urlscheme;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import app.map.Waypoint;

public class NavigateToParam {
    // JSON
    public double lat;
    public double lng;
    public String address;
    public String poiId;
    public String poiName;
    /**
     * Largest distance between map centre and destination that still counts as arrival when the
     * POI names differ.
     */
    public double rangeReturnMeters = 200;
    public String schemeName;
    public String hostName;

    // データ
    public Waypoint destinationInfo;  // return結果判定用

    // コンストラクタ JSON文字列からのインスタンス生成
    public NavigateToParam(final String jsonString) {
        // JSONObjectでパースす
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            poiId = jsonObj.getString("poiId");
            poiName = jsonObj.getString("poiName");
            lat = jsonObj.getDouble("lat");
            lng = jsonObj.getDouble("lng");
            schemeName = jsonObj.getString("schemeName");
            hostName = jsonObj.getString("hostName");
            if(true == jsonObj.has("address")) {
                address = jsonObj.getString("address");
            }
            if(true == jsonObj.has("maplusReturnRange")) {
                rangeReturnMeters = jsonObj.getDouble("maplusReturnRange");
            }

            // データ
            destinationInfo = createDestination();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 緯度経度を取得する
    public final LatLng toLatLng() {
        return new LatLng(lat, lng);
    }

    // 目的地を取得する
    public final Waypoint createDestination() {
        return new Waypoint(toLatLng(), poiName, address);
    }

    @NonNull
    @Override
    public String toString() {
        return "NavigateToParam: "
                + poiId + ", "
                + "poiName: " + poiName + ", "
                + "lat: " + lat + ", "
                + "lng: " + lng + ", "
                + "address: " + address + ", "
                + "rangeReturnIntent: " + rangeReturnMeters + ", "
                + "schemeName: " + schemeName + ", "
                + "hostName: " + hostName;
    }

}
