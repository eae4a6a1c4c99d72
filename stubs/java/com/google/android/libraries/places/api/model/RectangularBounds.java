// Stand-in for Google Places SDK (places) RectangularBounds: a south-west/north-east rectangle used
// as the autocomplete location bias.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class RectangularBounds implements LocationBias {
    public abstract LatLng getSouthwest();

    public abstract LatLng getNortheast();

    public static RectangularBounds newInstance(final LatLng southwest, final LatLng northeast) {
        return new RectangularBounds() {
            @Override public LatLng getSouthwest() { return southwest; }
            @Override public LatLng getNortheast() { return northeast; }
        };
    }
}
