// Stand-in for Google Maps SDK (play-services-maps) UiSettings: keeps the map's on-screen control
// flags it is given.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) { this.compassEnabled = enabled; }

    public boolean isCompassEnabled() { return compassEnabled; }

    public void setMapToolbarEnabled(boolean enabled) { this.mapToolbarEnabled = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { this.myLocationButtonEnabled = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
}
