/*
 * Builds the settings screen from the pref XML resource and routes each tapped entry to the
 * hosting MainActivity, to the application-wide Globals or to an external viewer. onCreate loads
 * the resource and makes this fragment the click listener for each tappable key. It also fills the
 * user_id and version summaries and puts a change listener on map_color, which may show a caution
 * dialog and then passes the new colour to the map controller. onResume and onPause register and
 * unregister a logging listener on the screen's shared preferences as a pair. Most handlers cast
 * getActivity() to MainActivity, so this fragment must be hosted by that activity.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.direction.DirectionConditions;
import app.ui.SearchDetailAdapter;
import app.util.Logger2;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

import jp.co.cysaren.maplusPlus.R;


public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    public final String tag = "FragmentPreference";

    /**
     * Set through setGlobals, and again from the application context in onCreate, so a re-created
     * instance has it too. onCreate and the listeners use it without a null check.
     */
    public Globals globals = null;

    public void setGlobals(Globals globals) {
        this.globals = globals;
    }

    /**
     * Only logs the changed key. It is kept in a final field so onResume and onPause pass the same
     * instance, because unregistering needs the instance that was registered.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences shared, String key) {
            Logger2.debug("onSharedPreferenceChanged ", "key:" + key);
        }
    };

    /**
     * Empty because the hierarchy is loaded in onCreate with addPreferencesFromResource instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the application class to be Globals, or it throws ClassCastException.
        globals = (Globals) requireContext().getApplicationContext();

        // Must run before the findPreference calls below, which look up keys in the hierarchy this
        // adds.
        addPreferencesFromResource(R.xml.pref);

        // Each requireNonNull throws NullPointerException when a key is missing from R.xml.pref,
        // so a renamed key fails in onCreate instead of silently losing its listener.
        Preference clickPref = findPreference("my_home");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("use_trafficJam");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("use_photomap");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("hand_over");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("user_birthday");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("spot_edit");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("search_history_edit");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("user_policy");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("transactions_info");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("privacy_policy");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        // user_id gets no click listener. It only shows the place-search user id as its summary,
        // and String.valueOf turns that id into text.
        clickPref = findPreference("user_id");
        Objects.requireNonNull(clickPref).setSummary(String.valueOf(globals.getPlaceSearch().getUserId()));

        clickPref = findPreference("Inquiry");
        Objects.requireNonNull(clickPref).setOnPreferenceClickListener(this);

        clickPref = findPreference("map_color");
        // A change listener, not a click listener. Returning false rejects the new value so it is
        // not stored, and returning true lets the preference persist it.
        Objects.requireNonNull(clickPref).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // The caution dialog appears on every colour change until its checkbox is ticked
                // in showCautionDialog. The dialog does not block, so the colour change below runs
                // straight away whatever the user then picks.
                boolean neverShowAgein = globals.getPreferences().getBoolean("map_color_alert_dialog_never_show_agein", false);
                if (!neverShowAgein) {
                    showCautionDialog();
                }

                if (newValue != null) {
                    // A non-String value, a null activity or a failing changeMapColor all land in
                    // the catch. Returning false there keeps the stored colour as it was.
                    try {
                        String strVal = (String) newValue;
                        Logger2.debug("mapColor", "FragmentPreference.onPreferenceChange() change mapColor ->: " + strVal);
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Objects.requireNonNull(mainActivity).getMapController().changeMapColor(strVal);
                    } catch (Exception e) {
                        Logger2.error("mapColor", "ERROR! FragmentPreference.onPreferenceChange() castError!: " + newValue);
                        return false;
                    }
                } else {
                    Logger2.error("mapColor", "ERROR! FragmentPreference.onPreferenceChange() castError!: " + newValue);
                    return false;
                }
                return true;
            }
        });


        // With this flag set, the version summary gets a second line with the signed-in user's
        // uid. That line reads "no login" when no user is signed in or FirebaseAuth throws.
        // Without the flag, the summary shows the version alone.
        if (DirectionConditions.isAutoStartEnabled) {
            String uId = "no login";
            try {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                if (auth.getCurrentUser() != null) {
                    uId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                }
            } catch (Exception e) {
                Logger2.error("FragmentPreference", "FirebaseAuth.getInstance().getCurrentUser() execption: " + e);
            }
            clickPref = findPreference("version");
            Objects.requireNonNull(clickPref).setSummary("1.21.00 (112)" + "\n" + uId);
        } else {
            clickPref = findPreference("version");
            Objects.requireNonNull(clickPref).setSummary("1.21.00 (112)");
        }
    }

    /**
     * onCreate runs before onCreateView and always assigns globals, so the null check below only
     * guards calls made without onCreate.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (getContext() != null) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_view_nomal));
        }
        if (globals != null) {
            globals.trackScreen("Settings");
        }
        return view;
    }

    /**
     * Shows a layout with a checkbox in a dialog that has a single OK button. The never-show flag
     * is written only when the box is ticked and OK is pressed. Closing the dialog any other way
     * leaves the flag false, so it appears again on the next colour change.
     */
    public final void showCautionDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_map_color_setting_caution, null);
        CheckBox alertCheckBox = layout.findViewById(R.id.alert_dialog_checkbox);
        new AlertDialog.Builder(requireActivity())
                .setTitle("注意")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger2.debug("mapColor", "showAlertDialog onClick in");
                        if (alertCheckBox.isChecked()) {
                            try {
                                SharedPreferences.Editor editor = globals.getPreferences().edit();
                                editor.putBoolean("map_color_alert_dialog_never_show_agein", true);
                                // commit writes synchronously on the UI thread and returns whether
                                // it succeeded. That result is not checked here.
                                editor.commit();
                                Logger2.debug("mapColor", "showAlertDialog check ON -> save SharedPreference.");
                            } catch (Exception e) {
                                Logger2.error("mapColor", "showAlertDialog write preference error!: " + e);
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Dispatch is by key string, and the keys must match those registered in onCreate. The
        // traffic and photo-map entries pass no value, so the controller gets only the request to
        // apply its setting again.
        if (preference.getKey().equals("use_trafficJam")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity).getMapController().applyTrafficSetting();

        } else if (preference.getKey().equals("use_photomap")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity).getMapController().applyPhotoMapSetting();

        } else if (preference.getKey().equals("my_home")) {
            // Clears the stored home location. It then clears the start marker reference held by
            // the map's display object and confirms with a short toast.
            globals.clearHomeLocation();

            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity).getMapController().getDispObject().setStartMarkerRef(null);
            Toast.makeText(getActivity(), getString(R.string.settings_myhome_result), Toast.LENGTH_SHORT).show();

        } else if (preference.getKey().equals("spot_edit")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity).getMenuFragment().showSpotListByType(SearchDetailAdapter.SearchSource.MYSPOT);

        } else if (preference.getKey().equals("search_history_edit")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity).getMenuFragment().showSpotListByType(SearchDetailAdapter.SearchSource.HISTORY);

        } else if (preference.getKey().equals("hand_over")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity).getMenuFragment().showInformationFragment();

        } else if (preference.getKey().equals("user_birthday")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            Objects.requireNonNull(mainActivity).getMenuFragment().showBirthdaySetting();

        } else if (preference.getKey().equals("user_policy")) {
            // The links open in whatever app handles ACTION_VIEW for the URL. startActivity throws
            // ActivityNotFoundException if no app does.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/api/terms/terms.html")));

        } else if (preference.getKey().equals("transactions_info")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/api/terms/terms.html#SCT")));

        } else if (preference.getKey().equals("privacy_policy")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/api/terms/privacy.html")));

        } else if (preference.getKey().equals("Inquiry")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/FORM_ID/viewform")));

        }

        // Returning false leaves the click unconsumed. The preference's own click handling, such
        // as toggling a checkbox, runs after this method returns.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getSharedPreferences may return null, hence the check. onPause makes the same check, so
        // registration and unregistration stay paired.
        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
        if (sp != null) {
            sp.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Closes the settings screen through the menu fragment and always returns true. It throws
     * NullPointerException when the fragment is not attached to an activity.
     */
    public boolean refreshMainScreen() {
        MainActivity mainActivity = (MainActivity) getActivity();
        Objects.requireNonNull(mainActivity).getMenuFragment().closeSettingsFragment();
        return true;
    }
}
