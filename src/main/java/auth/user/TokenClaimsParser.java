/*
 * Turns a dot-separated token into a map of its claims. parseClaims takes the second part, decodes
 * it as unpadded URL-safe Base64 and parses it as JSON; toMap and toValue then convert the JSON
 * tree recursively. Decoding and JSON errors are rethrown as zzxv.
 */
package auth.user;

import android.util.Base64;

import com.google.android.gms.internal.firebase_auth_api.zzxv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the claims of an id token: the JSON object in the token's second dot-separated part,
 * base64url encoded. Nested objects become maps and arrays lists.
 */
public final class TokenClaimsParser {
    public static Map<String, Object> parseClaims(String token) throws zzxv {
        if (token == null) {
            throw new zzxv("Token is null");
        }
        // The -1 limit keeps trailing empty parts. Only two parts are needed, so "a.b" with no
        // third part still passes the check below.
        String[] parts = token.split("\\.", -1);
        if (parts.length < 2) {
            throw new zzxv("Invalid token (too few subsections):\n" + token);
        }
        try {
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8);
            // The payload must be a JSON object; a top-level array or string makes the constructor
            // throw JSONException.
            return toMap(new JSONObject(payload));
        } catch (IllegalArgumentException | JSONException e) {
            throw new zzxv("Failed to parse token claims", e);
        }
    }

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    public static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through as the types the
        // JSON parser produced.
        return value == JSONObject.NULL ? null : value;
    }
}
