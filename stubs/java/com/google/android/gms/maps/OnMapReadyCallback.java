// Stand-in for Google Maps SDK (play-services-maps) OnMapReadyCallback: told when the stand-in map
// is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
