/*
 * Static location helpers. decodePolyline turns an encoded polyline string into LatLng points.
 * getCurrentLatLng finds a current position from the last known fix of the fused or GPS provider,
 * then the network provider, and finally a fixed default coordinate. Provider lookups need both
 * location permission kinds and log exceptions instead of throwing them.
 */
package app.mapmatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import app.util.Logger2;
import app.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.application.MainActivity;

// 位置情報関連のユーティリティです。
public class LocationHelper {

    /**
     * 復号化座標配列を作成します
     *
     * @return 復号化座標配列
     *
     */
    public static List<LatLng> decodePolyline(String encoded) {

        // Decodes the Encoded Polyline Algorithm Format: each character minus 63 gives 5 payload
        // bits plus a continuation bit (32). Values are deltas from the previous point, scaled by
        // 100000. An empty string gives an empty list; a string ending inside a value throws from
        // charAt.
        List<LatLng> decodedList = new ArrayList<LatLng>();

        int length = encoded.length();
        int index = 0;
        int latitude = 0;
        int longitude = 0;
        int research = 0;

        while (index < length) {

            // Temporary variable(s)
            int segment;
            int n;

            // Latitude
            segment = 0;
            n = 0;
            do {
                // '?' is 63 and gives 0 with no continuation, so "??" decodes to one point at
                // (0.0, 0.0).
                research = (encoded.charAt(index++)) - 63;
                segment |= (research & 31) << n;
                n += 5;
            } while (research >= 32);
            // A set low bit means negative: segment 3 gives ~1 = -2, and segment 4 gives +2.
            if ((segment & 1) != 0) {
                latitude += ~(segment >> 1);
            } else {
                latitude += segment >> 1;
            }

            // Longitude
            segment = 0;
            n = 0;
            do {
                research = (encoded.charAt(index++)) - 63;
                segment |= (research & 31) << n;
                n += 5;
            } while (research >= 32);
            if ((segment & 1) != 0) {
                longitude += ~(segment >> 1);
            } else {
                longitude += segment >> 1;
            }

            // Create and add a new point (use doubles)
            decodedList.add(new LatLng((latitude) / 100000.0, (longitude) / 100000.0));
        }

        return decodedList;
    }

    public static LatLng getCurrentLatLng(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location currentLocation = getLocationByGps(manager);

        // GPS位置情報からWi-Fi位置情報にリトライ
        if (null == currentLocation) {
            // Used only when neither the fused nor the GPS provider gave a last known fix.
            currentLocation = getLastNetworkLocation(manager);
        }

        // デフォルト
        LatLng location = new LatLng(35.681382, 139.7660847);

        // With no fix from any provider the default above is returned, so the result is never
        // null.
        if (null != currentLocation) {
            location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        return location;
    }

    // Fused LocationProvider(android12以上)またはGPSでの位置情報取得
    @SuppressLint("MissingPermission")
    public static Location getLocationByGps(LocationManager manager) {
        // Both permission kinds must be granted; otherwise null is returned without querying any
        // provider.
        Location currentLocation = null;

        // パーミッションチェック
        if (PermissionHelper.hasPermission(MainActivity.getAppContext(), PermissionHelper.PermissionKind.PERMISSION_KIND_LOCATION) &&
                PermissionHelper.hasPermission(MainActivity.getAppContext(), PermissionHelper.PermissionKind.ACCESS_COARSE_LOCATION)) {
            // fused位置情報(android12以上)の取得を試す
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && manager.isProviderEnabled(LocationManager.FUSED_PROVIDER)) {
                // 最後の位置情報を取得してみる
                try {
                    // The fused provider is queried only on API level S and later, and only when
                    // it is enabled.
                    currentLocation = manager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
                } catch (Exception e) {
                    Logger2.error("Permission", "getLocationByGPS FUSED_PROVIDER Error! : " + e);
                }
            }

            // 上手く取得できない場合、GPS位置情報を取得する
            if (null == currentLocation && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // 最後の位置情報を取得してみる
                try {
                    // Falls back to GPS when the fused query was skipped, threw or returned null.
                    currentLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    Logger2.error("Permission", "getLocationByGPS GPS_PROVIDER Error! : " + e);
                }
            }
        }
        return currentLocation;
    }

    // 前回取得したネットワーク位置取得
    @SuppressLint("MissingPermission")
    public static Location getLastNetworkLocation(LocationManager manager) {
        Location currentLocation = null;

        // Unlike getLocationByGps, the provider-enabled check runs before the permission check,
        // and an exception from either is logged.
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                // パーミッションチェック
                if (PermissionHelper.hasPermission(MainActivity.getAppContext(), PermissionHelper.PermissionKind.PERMISSION_KIND_LOCATION) &&
                        PermissionHelper.hasPermission(MainActivity.getAppContext(), PermissionHelper.PermissionKind.ACCESS_COARSE_LOCATION)) {
                    // 現在位置の取得
                    currentLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (Exception e) {
                Logger2.error("Permission", "getLocationByGPS Error! : " + e);
            }
        }
        return currentLocation;
    }

}
