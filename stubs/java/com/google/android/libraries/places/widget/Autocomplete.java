// Stand-in for Google Places SDK (places) Autocomplete: no Places service. The autocomplete intent
// carries the initial query and the centre of the location bias to the stand-in's autocomplete
// screen (AutocompleteActivity); getPlaceFromIntent reads the place that screen answered.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_QUERY = "com.google.android.libraries.places.widget.EXTRA_QUERY";
    /** The bias centre in the intent that starts the screen; the place's position in its answer. */
    static final String EXTRA_LAT = "com.google.android.libraries.places.widget.EXTRA_LAT";
    static final String EXTRA_LNG = "com.google.android.libraries.places.widget.EXTRA_LNG";
    static final String EXTRA_NAME = "com.google.android.libraries.places.widget.EXTRA_NAME";
    static final String EXTRA_ADDRESS = "com.google.android.libraries.places.widget.EXTRA_ADDRESS";

    private Autocomplete() {
    }

    /**
     * This never gives null: with no extras it still builds a place with a null name and address
     * at 0,0. The SDK reads a parcelled Place from the intent instead.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        return Place.builder().setName(intent.getStringExtra(EXTRA_NAME)).setAddress(intent.getStringExtra(EXTRA_ADDRESS))
                .setLatLng(new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0.0), intent.getDoubleExtra(EXTRA_LNG, 0.0))).build();
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String initialQuery;
        private LocationBias locationBias;

        /**
         * The mode and the fields are kept but never read, so every mode shows the same screen and
         * every answer has a name, address and LatLng. The SDK honours both.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setInitialQuery(String query) {
            this.initialQuery = query;
            return this;
        }

        public IntentBuilder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_QUERY, initialQuery);
            // The bias is used only as the centre of its rectangle, and any LocationBias other
            // than RectangularBounds is dropped.
            if (locationBias instanceof RectangularBounds) {
                RectangularBounds bounds = (RectangularBounds) locationBias;
                LatLng center = new com.google.android.gms.maps.model.LatLngBounds(
                        bounds.getSouthwest(), bounds.getNortheast()).getCenter();
                intent.putExtra(EXTRA_LAT, center.latitude);
                intent.putExtra(EXTRA_LNG, center.longitude);
            }
            return intent;
        }
    }
}
