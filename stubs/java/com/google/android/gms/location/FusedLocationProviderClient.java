// Stand-in for Google Play services location (play-services-location) FusedLocationProviderClient:
// hands on to android.location.LocationManager's GPS provider. requestLocationUpdates registers a
// LocationListener there and delivers each fix as a LocationResult to the LocationCallback on the
// given looper; getLastLocation answers LocationManager.getLastKnownLocation in a completed Task.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        // Only the GPS provider's last known fix is read, not a fused fix drawn from all providers
        // as in Play services; the value is null when GPS has none.
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        synchronized (listeners) {
            LocationListener previous = listeners.remove(callback);
            if (previous != null) {
                locationManager.removeUpdates(previous);
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Updates come from the GPS provider alone, spaced by the request's minimum update
            // interval and distance. The request's priority is ignored, unlike Play services,
            // which chooses providers by priority.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getMinUpdateIntervalMillis(), request.getMinUpdateDistanceMeters(), listener,
                    looper != null ? looper : Looper.myLooper());
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (listeners) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
