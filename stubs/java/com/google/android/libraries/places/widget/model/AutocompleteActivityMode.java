// Stand-in for Google Places SDK (places) AutocompleteActivityMode: how the autocomplete screen is
// shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
