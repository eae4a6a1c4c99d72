// Stand-in for Google Places SDK (places) LocationBias: where autocomplete results should lie.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
