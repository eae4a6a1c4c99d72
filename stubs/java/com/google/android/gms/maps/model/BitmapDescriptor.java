// Stand-in for Google Maps SDK (play-services-maps) BitmapDescriptor: a marker image handle (no map
// renderer draws it, so it holds nothing).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
