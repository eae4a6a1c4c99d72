// Stand-in for Google Play services location (play-services-location) LocationCallback: receives
// the LocationResults the stand-in fused client delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public LocationCallback() {
    }

    public void onLocationResult(LocationResult result) {
    }
}
