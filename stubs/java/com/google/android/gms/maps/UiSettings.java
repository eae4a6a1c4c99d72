// Stand-in for Google Maps SDK (play-services-maps) UiSettings: takes the map's on-screen control
// flags and drops them (no controls are drawn).
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) { }

    public void setMapToolbarEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) { }
}
