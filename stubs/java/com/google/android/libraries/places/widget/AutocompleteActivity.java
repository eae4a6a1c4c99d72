// Stand-in for Google Places SDK (places) AutocompleteActivity: no search screen; it answers
// RESULT_OK at once with the intent it was started with, from which Autocomplete.getPlaceFromIntent
// reads the place for the typed text. (Declare it in the app manifest to start it.)
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent(getIntent()));
        finish();
    }
}
