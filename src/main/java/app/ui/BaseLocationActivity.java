/*
 * Binds to LocationUpdatesService, receives its location broadcasts and turns each one into raw
 * and route-matched fixes for subclasses. onCreate fetches Globals, registers a
 * LocalBroadcastManager receiver and requests location permission. On a grant the service is
 * bound, and onServiceConnected stores it, sets bound and calls startLocation. handleLocation
 * throttles fixes to one per 500 ms, classifies the provider, matches the fix against the route
 * held in Globals and hands both fixes to applyLocationResult, then calls rerouteFromLocation when
 * Globals asks for an app-initiated reroute. Lifecycle callbacks switch the service's foreground
 * state, and stopAndUnbind undoes registration and binding.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.direction.DirectionConditions.LocationType;
import app.direction.DirectionConditions.RerouteStep;
import app.mapmatch.LocationFix;
import app.util.GeoUtils;
import app.util.Logger2;
import app.util.PermissionHelper;
import app.util.PermissionHelper.PermissionKind;
import app.util.PermissionHelper.PermissionListener;

import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.location.LocationUpdatesService;

/**
 * Location処理を共通化
 */
public abstract class BaseLocationActivity extends AppCompatActivity
        implements PermissionListener, ActivityCompat.OnRequestPermissionsResultCallback {

    //---------------------------------------------------------------------
    // Fields
    // Location Receiver
    public LocationReceiver locationReceiver;
    //  Global
    public Globals globals = null;
    // Location Service
    public LocationUpdatesService locationService = null;
    /**
     * True between onServiceConnected and onServiceDisconnected or stopAndUnbind; decides whether
     * a permission grant binds the service or starts updates.
     */
    public boolean bound = false;
    /**
     * Wall-clock milliseconds of the last accepted fix; the initial 0 lets the first fix through.
     */
    public long lastLocationTime = 0L;
    //@} // Fields

    //---------------------------------------------------------------------
    public abstract boolean shouldRequestHighAccuracy();
    /**
     * Receives the route-matched fix first and the raw fix second; handleLocation always passes
     * updateNavi as true.
     */
    public abstract void applyLocationResult(LocationFix matched,
                                             LocationFix raw,
                                             boolean updateNavi);
    /**
     * Called only while Globals reports REROUTE_MM_REROUTE_KICK; the fix may be shifted sideways
     * first.
     */
    public abstract void rerouteFromLocation(LocationFix fix);

    public void stopAndUnbind() {
        Logger2.debug("BaseActivityLocationManager", "apliFinishSeq() called..... start-------->");
        // The receiver is unregistered before the service stops, so no further broadcast reaches
        // handleLocation.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        if (locationService != null) {
            locationService.removeLocationUpdates();
            locationService.stopLocationService();
        }


        // Skipped when not bound because unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        if (bound) {
            unbindService(serviceConnection);
        }

        bound = false;

        Logger2.debug("BaseActivityLocationManager", "apliFinishSeq() called..... end -------->");
    }

    /**
     * The answer comes back through onPermissionResult, since this activity is passed as the
     * listener.
     */
    public void checkLocationPermission() {
        Logger2.debug("BaseActivityLocationManager", "checkLocationPermit called.");
        // 権限リクエスト
        PermissionHelper.requestPermission(this, this, PermissionKind.PERMISSION_KIND_LOCATION);
    }

    public void pauseLocationUpdates() {
        if (locationService != null) {
            locationService.updateForegroundState(false);
        }
    }

    public void startLocation() {
        Logger2.debug("BaseActivityLocationManager", "startLocation called...");

        if (!PermissionHelper.hasPermission(this, PermissionKind.PERMISSION_KIND_LOCATION)) {
            Toast.makeText(this, "位置情報へのアクセスを許可してください", Toast.LENGTH_SHORT).show();
            return;
        }

        // No updates are requested while Globals holds a map overlay or route guide info;
        // handleLocation ignores incoming fixes under the same condition.
        if ((globals.getMapOverlay() != null) || (globals.getRouteGuideInfo() != null)) {
            return;
        }

        // Before the service is bound this does nothing; onServiceConnected calls startLocation
        // again once it is.
        if (locationService != null) {
            Logger2.debug("startLocation", "requestLocationUpdates call...");
            locationService.requestLocationUpdates(shouldRequestHighAccuracy());
        }
    }

    public void stopLocation() {
        Logger2.debug("BaseActivityLocationManager", "stopLocation called...");
        // Provider Stop
        if (locationService != null) {
            Logger2.debug("stopLocation", "removeLocationUpdates called...");
            locationService.removeLocationUpdates();
        }
    }

    //---------------------------------------------------------------------
    @Override
    public void onPermissionResult(PermissionKind permissionKind, int resultStatus) {
        // Only location results are handled; a status of -1 means denied and any other value is
        // treated as granted.
        if (PermissionKind.PERMISSION_KIND_LOCATION == permissionKind) {
            //// 位置情報関連
            // -1: 許可されなかった
            if (resultStatus == -1) {
                Logger2.debug("Permission", "Locator:PermissionResult -> CHK_PERMISSION_DENY !");
            } else {
                Logger2.debug("Permission", "Locator:PermissionResult -> CHK_PERMISSION_GRANTED");
                // パーミッション許可された時の処理
                // 未接続ならサービスに接続し、接続済みなら計測を開始する
                if (!bound) {
                    Intent intent = new Intent(this, LocationUpdatesService.class);
                    // BIND_AUTO_CREATE creates the service if needed; updates start later, from
                    // onServiceConnected.
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    startLocation();
                }
            }
        } else {
            Logger2.info("Permission", "Unkown PermissionResult! ");
            // 何もしない
        }
    }

    //---------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("BaseActivityLocationManager", "onCreate called.");

        super.onCreate(savedInstanceState);

        //Globals Instance
        globals = (Globals) this.getApplication();

        // Location Service
        // Receive Intent data
        locationReceiver = new LocationReceiver();


        // Only broadcasts with this action reach the receiver; it stays registered until
        // stopAndUnbind.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(locationReceiver,
                        new IntentFilter("jp.co.cysaren.maplusPlus.broadcast"));

        // Requested last so globals and the receiver already exist when a grant binds the service.
        checkLocationPermission();
    }

    //---------------------------------------------------------------------
    @Override
    public void onDestroy() {
        Logger2.debug("BaseActivityLocationManager", "onDestroy called.");

        super.onDestroy();
    }

    //---------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCodes, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCodes, permissions, grantResults);
        // 権限取得結果コール
        PermissionHelper.onRequestPermissionsResult(requestCodes, permissions, grantResults);
    }

    // ---------------------------------------------------------------------
    // 位置情報取得タスク
    // 位置情報計測を再開する
    @Override
    public void onResume() {
        Logger2.debug("BaseActivityLocationManager", "onResume() called.....");
        super.onResume();
        if (locationService != null) {
            // Paired with onStop, which sets the foreground state back to false.
            locationService.updateForegroundState(true);
        }
    }

    // ---------------------------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();


    }

    // ---------------------------------------------------------------------
    // 位置情報取得タスク
    // 位置情報計測を中断する
    @Override
    public void onStop() {
        Logger2.debug("BaseActivityLocationManager", "onStop() called.....");
        if (locationService != null) {
            locationService.updateForegroundState(false);
        }
        super.onStop();


    }

    // ---------------------------------------------------------------------
    // 位置情報取得タスク
    // LocationUpdatesService から位置情報を受け取った時に呼び出される
    public void handleLocation(Location location) {
        String locProvider = null;

        long timeStamp = System.currentTimeMillis();
        boolean autoStart = DirectionConditions.isAutoStartEnabled;
        // are we allowed to provide location?
        if ((globals.getMapOverlay() != null) || (globals.getRouteGuideInfo() != null)) {
            Logger2.error("onLocationChanged", "ERROR! Demo/gpsDummy task is Alive. return!");
            return;// not for us
        }
        // Uses wall-clock time: fixes at 1000 ms and 1400 ms keep only the first, while one at
        // 1500 ms passes because the 500 ms difference is not below 500.
        if (timeStamp - lastLocationTime < 500)
            return; // post location update event no faster than every 500ms
        lastLocationTime = timeStamp;

        // A null provider, or any provider other than gps, network or fused, stays
        // LOC_TYPE_UNKNOWN.
        LocationType locType = LocationType.LOC_TYPE_UNKNOWN;
        locProvider = location.getProvider();
        if (locProvider != null) {
            switch (locProvider) {
                case LocationManager.GPS_PROVIDER:
                    locType = LocationType.LOC_TYPE_GPS;
                    break;
                case LocationManager.NETWORK_PROVIDER:
                    locType = LocationType.LOC_TYPE_NETWORK;
                    break;
                case "fused":
                    locType = LocationType.LOC_TYPE_FUSED;
                    break;
                default:
                    locType = LocationType.LOC_TYPE_UNKNOWN;
                    break;
            }
        }
        LocationFix originalFix = new LocationFix(location, locType);
        // The route holder derives the matched fix from the raw one; both go to the subclass
        // together.
        LocationFix matchedFix = globals.getRouteHolder().matchPosition(originalFix);
        applyLocationResult(matchedFix, originalFix, true);

        //リルート実行(App発)を指示しているか
        if (RerouteStep.REROUTE_MM_REROUTE_KICK == globals.getRerouteState()) {
            // The sideways offset needs logging enabled, a loaded route and a bearing; without any
            // of them the raw fix is used.
            if (DirectionConditions.isLoggingEnabled && globals.getRouteHolder().isRouteLoaded() && originalFix.hasBearing()) {
                // 進行方向に対して垂直にオフセットした位置でリルートする
                LocationFix rerouteFix = new LocationFix(originalFix);

                // The position is shifted perpendicular to the bearing by offsetPerpendicular,
                // with headingToleranceDeg as its third argument.
                LatLng offsetLatLng = GeoUtils.offsetPerpendicular(
                        new LatLng(rerouteFix.getLatitude(), rerouteFix.getLongitude()),
                        rerouteFix.getBearing(),
                        DirectionConditions.headingToleranceDeg);
                Logger2.debug("DEBUG", "---OFFSET REROUTE Start---- befor Latlng: " + rerouteFix.getLatitude() + "," + rerouteFix.getLongitude() + ", after LatLng: " + offsetLatLng.latitude + "," + offsetLatLng.longitude);

                rerouteFix.setLatitude(offsetLatLng.latitude);
                rerouteFix.setLongitude(offsetLatLng.longitude);
                rerouteFromLocation(rerouteFix);
            } else {
                // シミュ用オフセットさせない場合
                rerouteFromLocation(originalFix);
            }
            globals.handleReroute(RerouteStep.REROUTE_LOCATION_START);
        }

        return;
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger2.debug("BaseActivityLocationManager", "onServiceConnected called.");

            // The cast means this connection only works with the LocationUpdatesService binder.
            LocationUpdatesService.LocationBinder binder = (LocationUpdatesService.LocationBinder) service;

            locationService = binder.getService();
            bound = true;

            startLocation();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger2.debug("BaseActivityLocationManager", "onServiceDisconnected called.");

            // Clearing the reference makes every method's null check skip the service until it
            // reconnects.
            locationService = null;
            bound = false;
        }
    };

    /**
     * LocationUpdatesService からの位置情報 Broadcast を受け取る
     */
    public class LocationReceiver extends BroadcastReceiver {
        public LocationReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            Location intentData = null;

            // From API 33 the typed getParcelableExtra is used; older versions fall back to the
            // untyped call with a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intentData = intent.getParcelableExtra("jp.co.cysaren.maplusPlus.location",
                        Location.class);
            } else {
                intentData = (Location) intent.getParcelableExtra("jp.co.cysaren.maplusPlus.location");
            }

            // Broadcasts without a location extra are ignored.
            if (intentData != null)
            {
                Logger2.debug("BaseActivityLocationManager", "[Location] Location Intent Recieve from LocationUpdatesService, latLng:" + intentData.getLatitude() + ", " + intentData.getLongitude());
                handleLocation(intentData);
            }
        }
    }

}
