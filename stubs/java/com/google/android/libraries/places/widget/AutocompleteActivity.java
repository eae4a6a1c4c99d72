// Stand-in for Google Places SDK (places) AutocompleteActivity, the autocomplete screen: a search
// field holding the typed text (the initial query filled in) over a list of the places of a small
// place list whose names contain that text, nearest the centre of the location bias first. A tap
// answers RESULT_OK with that place (Autocomplete.getPlaceFromIntent reads it); back answers
// RESULT_CANCELED. (Declared in the app manifest.)
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {
    /**
     * The Places service is never queried. Every search runs over these sixteen fixed places, so a
     * place not on this list can never be found.
     */
    private static final Place[] PLACES = {
            place("東京駅", "日本, 〒100-0005 東京都千代田区丸の内1丁目", 35.681236, 139.767125),
            place("東京タワー", "日本, 〒105-0011 東京都港区芝公園4丁目2-8", 35.658581, 139.745433),
            place("東京スカイツリー", "日本, 〒131-0045 東京都墨田区押上1丁目1-2", 35.710063, 139.810700),
            place("上野駅", "日本, 〒110-0005 東京都台東区上野7丁目1", 35.713768, 139.777254),
            place("上野動物園", "日本, 〒110-8711 東京都台東区上野公園9-83", 35.716550, 139.771320),
            place("浅草寺", "日本, 〒111-0032 東京都台東区浅草2丁目3-1", 35.714765, 139.796655),
            place("新宿駅", "日本, 〒160-0022 東京都新宿区新宿3丁目38", 35.690921, 139.700258),
            place("渋谷駅", "日本, 〒150-0043 東京都渋谷区道玄坂1丁目1", 35.658034, 139.701636),
            place("羽田空港", "日本, 〒144-0041 東京都大田区羽田空港3丁目3-2", 35.549393, 139.779839),
            place("横浜駅", "日本, 〒220-0011 神奈川県横浜市西区高島2丁目16", 35.465786, 139.622313),
            place("名古屋駅", "日本, 〒450-0002 愛知県名古屋市中村区名駅1丁目1-4", 35.170915, 136.881537),
            place("京都駅", "日本, 〒600-8216 京都府京都市下京区東塩小路町", 34.985849, 135.758767),
            place("大阪駅", "日本, 〒530-0001 大阪府大阪市北区梅田3丁目1-1", 34.702485, 135.495951),
            place("大阪城", "日本, 〒540-0002 大阪府大阪市中央区大阪城1-1", 34.687315, 135.526201),
            place("博多駅", "日本, 〒812-0012 福岡県福岡市博多区博多駅中央街1-1", 33.589728, 130.420727),
            place("札幌駅", "日本, 〒060-0806 北海道札幌市北区北6条西4丁目", 43.068661, 141.350755),
    };
    private final List<Place> found = new ArrayList<>();

    private static Place place(String name, String address, double lat, double lng) {
        return Place.builder().setName(name).setAddress(address).setLatLng(new LatLng(lat, lng)).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        LatLng centre = asked.hasExtra(Autocomplete.EXTRA_LAT)
                ? new LatLng(asked.getDoubleExtra(Autocomplete.EXTRA_LAT, 0.0), asked.getDoubleExtra(Autocomplete.EXTRA_LNG, 0.0))
                : null;
        ArrayAdapter<Place> rows = new ArrayAdapter<Place>(this, android.R.layout.simple_list_item_2, android.R.id.text1, found) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(found.get(position).getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(found.get(position).getAddress());
                return row;
            }
        };
        EditText query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setSingleLine(true);
        query.setHint("検索");
        query.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable typed) {
                search(typed.toString().trim().toLowerCase(Locale.ROOT), centre);
                rows.notifyDataSetChanged();
            }
        });
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Place place = found.get(position);
            // The place goes back as string and double extras rather than the SDK's parcelled
            // Place, so only this stub's Autocomplete.getPlaceFromIntent can read it.
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_NAME, place.getName())
                    .putExtra(Autocomplete.EXTRA_ADDRESS, place.getAddress())
                    .putExtra(Autocomplete.EXTRA_LAT, place.getLatLng().latitude)
                    .putExtra(Autocomplete.EXTRA_LNG, place.getLatLng().longitude));
            finish();
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(query);
        screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(screen);
        query.setText(asked.getStringExtra(Autocomplete.EXTRA_QUERY));
        query.setSelection(query.length());
    }

    /** The places whose names contain the text, nearest the centre first (none for no text). */
    private void search(String text, LatLng centre) {
        found.clear();
        for (Place place : PLACES) {
            // Only names are matched, as plain lower-cased substrings, and an empty query lists
            // nothing. The SDK gets its predictions from the service.
            if (!text.isEmpty() && place.getName().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(place);
            }
        }
        if (centre != null) {
            // The bias only orders matches by distance in metres from its centre, and the
            // rectangle's size plays no part. With no centre, matches keep the list's order.
            found.sort(Comparator.comparingDouble(place -> distance(centre, place.getLatLng())));
        }
    }

    private static float distance(LatLng from, LatLng to) {
        float[] meters = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, meters);
        return meters[0];
    }
}
