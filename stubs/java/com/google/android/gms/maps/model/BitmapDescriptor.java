// Stand-in for Google Maps SDK (play-services-maps) BitmapDescriptor: the marker image it was made
// from (a bitmap, or a default marker's hue), readable by tests.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Stand-in only (for tests): the bitmap given to fromBitmap, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in only (for tests): the hue given to defaultMarker, or NaN for a bitmap. */
    public float getHue() {
        return hue;
    }
}
