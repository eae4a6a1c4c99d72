package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.direction.DirectionConditions;
import app.fragments.HandOverFragment;
import app.fragments.TutorialFragment;
import app.ui.AlertDialogFragment;
import app.ui.DatePickerFragment;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;
import urlscheme.UrlSchemeManager;

/** Jobs D5, D7, D8 and D9 (hand-over, tutorial, settings, deep links) from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    server.WebApiServer api;

    @Before
    public void setUp() {
        DirectionConditions.directionApiHeadingEnable = false; // its value in a new process
        api = server.WebApiServer.start();
    }

    @After
    public void tearDown() {
        // Closes the app this test started so its screens and worker threads don't outlive the
        // test.
        AppHost.closeCurrent();
        api.stop();
        // Static flags live for the whole JVM, so the true value set by the hand-over test is
        // undone here.
        DirectionConditions.isAutoStartEnabled = false;
        // FirebaseAuth is process-wide, so a user signed in by one test would otherwise still be
        // signed in for the next.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * The app's default shared preferences, where the tests read stored results such as
     * policy_agree, user_birthday and hand_over.
     */
    static SharedPreferences prefs() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The host answers the last permission prompt of the activity. */
    static ShadowActivity.PermissionsRequest answerPermission(MainActivity main, boolean grant) {
        // Callers must have made the activity ask first; only the latest request is answered.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every requested permission gets the same answer. For example, one background-location
        // permission with grant false gives results {PERMISSION_DENIED}.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Only the activity's callback sees the answer; unlike AppHost.launch, nothing here grants
        // the permission on the shadow application.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked;
    }

    /** The user goes through the first start's tutorial. */
    static void passTutorial(MainActivity main) {
        TutorialFragment tutorial = main.getFragmentTutorial();
        // The steps follow the order d7 checks. The background-location notice makes the activity
        // ask, the answer is granted, then the policy agreement and the next button close the
        // tutorial.
        tutorial.backLocationOkButton.performClick();
        answerPermission(main, true);
        tutorial.tutorialOkButton.performClick();
        tutorial.nextButton.performClick();
        // Looper time lets the tutorial's removal run before callers check fragments or tap other
        // views.
        AppHost.idle(500);
    }

    static SettingsFragment openSettings(MainActivity main) {
        // The settings button lives in the menu fragment, so the menu opens first; each click is
        // followed by looper time so the fragment transaction commits before the next lookup.
        main.findViewById(R.id.fragment_main_layout_info_btn_menu).performClick();
        AppHost.idle(500);
        main.getMenuFragment().settingButton.performClick();
        AppHost.idle(500);
        // Fails early if settings did not open, so later findPreference calls never run on a
        // fragment that was not added.
        assertTrue(main.getMenuFragment().getSettingsFragment().isAdded());
        return main.getMenuFragment().getSettingsFragment();
    }

    static AlertDialog latestDialog() {
        // The cast expects the newest shown dialog to be an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The alert showing this message, or null. */
    static AlertDialog showing(String message) {
        // Scans every dialog shown so far, dismissed ones included. It keeps only one still
        // showing whose message text equals the argument exactly, and the first match wins.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        // Null lets callers poll through AppHost.await until the dialog appears.
        return null;
    }

    /** AppHost's fix, without a bearing. */
    static Location fix(double lat, double lng) {
        // AppHost.fix always sets a bearing, so removeBearing clears it and these fixes report no
        // bearing.
        Location l = AppHost.fix(lat, lng, 0f);
        l.removeBearing();
        return l;
    }

    @Test
    public void d7_tutorialOnFirstStartOnly() {
        // The first start shows the tutorial; the second start in this test must not, because the
        // agreement was stored in preferences.
        AppHost first = AppHost.start();
        MainActivity main = first.main.get();
        TutorialFragment tutorial = main.getFragmentTutorial();
        assertTrue(tutorial.isAdded());
        assertEquals(View.VISIBLE, tutorial.notificationInfoView.getVisibility());

        // the background-location notice asks for the permission, then the policy step shows
        tutorial.backLocationOkButton.performClick();
        ShadowActivity.PermissionsRequest asked = answerPermission(main, false);
        // The notice requests only ACCESS_BACKGROUND_LOCATION with this request code, and a denial
        // still moves the tutorial on to the policy step.
        assertEquals(9999, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, asked.requestedPermissions);
        assertEquals(View.VISIBLE, tutorial.infoView1.getVisibility());
        main.findViewById(R.id.fragment_tutorial_view_infomation_policy).performClick();
        // The policy link starts a view intent whose data is the terms page.
        assertEquals("https://app.example/api/terms/terms.html", Shadows.shadowOf(main).getNextStartedActivity().getDataString());

        tutorial.tutorialOkButton.performClick();
        // The stored agreement lives in the application's preferences, so it survives the activity
        // being destroyed.
        assertEquals(1, prefs().getInt("policy_agree", 0));
        tutorial.nextButton.performClick();
        AppHost.idle(500);
        assertFalse(tutorial.isAdded());
        // Takes the first main activity through its whole lifecycle before the second start builds
        // a new one.
        first.main.pause().stop().destroy();

        AppHost second = AppHost.start();
        assertFalse(second.main.get().getFragmentTutorial().isAdded());
    }

    @Test
    public void d8_settingsItems() {
        MainActivity main = AppHost.start().main.get();
        // Waits for login so the place search holds a user id before the user_id summary is
        // compared.
        AppHost.await(main::isLoggedIn);
        passTutorial(main);
        SettingsFragment settings = openSettings(main);
        GoogleMap map = main.getMapController().getGoogleMap();

        assertEquals(String.valueOf(main.globals.getPlaceSearch().getUserId()), settings.findPreference("user_id").getSummary().toString());
        assertEquals("1.21.00 (112)", settings.findPreference("version").getSummary().toString());

        // Each map preference click is checked directly on the GoogleMap held by the map
        // controller.
        settings.findPreference("use_trafficJam").performClick();
        assertTrue(map.isTrafficEnabled());
        settings.findPreference("use_photomap").performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // map colour: the caution shows until its box is ticked
        ListPreference color = settings.findPreference("map_color");
        // Mirrors how a ListPreference commits: the value is set only when the change listener
        // accepts it, and here the listener shows the caution dialog.
        if (color.callChangeListener("night_fix")) color.setValue("night_fix");
        AlertDialog caution = latestDialog();
        assertTrue(caution.isShowing());
        ((CheckBox) caution.findViewById(R.id.alert_dialog_checkbox)).setChecked(true);
        // The box is ticked before confirming, and the test then expects night_fix to give colour
        // scheme 1.
        caution.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals(1, map.getMapColorScheme());
        if (color.callChangeListener("day_fix")) color.setValue("day_fix");
        // Once the box was ticked, switching to day_fix shows no new dialog, since the latest
        // dialog is still the caution, and the scheme goes to 0.
        assertSame(caution, latestDialog());
        assertEquals(0, map.getMapColorScheme());

        settings.findPreference("my_home").performClick();
        assertEquals(main.getString(R.string.settings_myhome_result), ShadowToast.getTextOfLatestToast());
        settings.findPreference("spot_edit").performClick();
        assertEquals(main.getString(R.string.settings_nodata_toast), ShadowToast.getTextOfLatestToast());
        settings.findPreference("search_history_edit").performClick();
        // With no stored history, the click must not add the navigation fragment.
        assertFalse(main.getMenuFragment().isNavigationFragmentAdded());

        // birthday: the picked date is stored as yyyyMMdd
        settings.findPreference("user_birthday").performClick();
        AppHost.idle(500);
        DatePickerFragment picker = (DatePickerFragment) main.getSupportFragmentManager().findFragmentByTag("user_birthday");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog months are zero-based, so (1990, 4, 9) is 9 May 1990 and is stored as
        // 19900509.
        dialog.updateDate(1990, 4, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("19900509", prefs().getString("user_birthday", null));

        String[][] links = {{"user_policy", "https://terms.example/api/terms/terms.html"},
                {"transactions_info", "https://terms.example/api/terms/terms.html#SCT"},
                {"privacy_policy", "https://terms.example/api/terms/privacy.html"},
                {"Inquiry", "https://docs.google.com/forms/d/e/FORM_ID/viewform"}};
        // Each click starts one view intent, and getNextStartedActivity takes them one at a time,
        // so every preference is paired with its own URL.
        for (String[] link : links) {
            settings.findPreference(link[0]).performClick();
            assertEquals(link[1], Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        }

        settings.findPreference("hand_over").performClick();
        AppHost.idle(500);
        // The hand-over preference opens the information fragment inside the menu.
        assertTrue(main.getMenuFragment().getInformationFragment().isAdded());
    }

    /**
     * Builds the result intent a FirebaseUI sign-in screen returns, with the given provider id and
     * e-mail and a fixed display name.
     */
    static Intent signInAnswer(String providerId, String email) {
        return new IdpResponse.Builder(new User.Builder(providerId, email).setName("User").build()).build().toIntent();
    }

    /** The user taps the login button; the sign-in screen answers as the host would. */
    static void signIn(MainActivity main, HandOverFragment handOver, String providerId, String email) {
        handOver.loginButton.performClick();
        // Takes the intent the login button started for result and answers it with RESULT_OK, as
        // the sign-in screen does on success.
        Intent screen = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(screen, Activity.RESULT_OK, signInAnswer(providerId, email));
        AppHost.idle(500);
    }

    @Test
    public void d5_handOverCodeSignInAndSignOut() {
        DirectionConditions.isAutoStartEnabled = true; // the debug flag that shows the account sign-in
        MainActivity main = AppHost.start().main.get();
        AppHost.await(main::isLoggedIn);
        passTutorial(main);
        // Kept to compare against after rejected codes and to look up this user on the server.
        int ownUid = main.globals.getPlaceSearch().getUserId();
        openSettings(main).findPreference("hand_over").performClick();
        AppHost.idle(500);
        HandOverFragment handOver = main.getMenuFragment().getInformationFragment();
        // The shown hand-over code must match the one the server holds for this user.
        assertEquals(api.user(ownUid).takeOverCode, handOver.codeView.getText().toString());

        // a code of the wrong length is refused without asking the server
        int regists = api.requests("account/user_regist.php").size();
        handOver.codeInput.setText("K7QM2XA");
        handOver.sendButton.performClick();
        assertEquals("入力された文字列が間違っています", ShadowToast.getTextOfLatestToast());
        assertEquals(regists, api.requests("account/user_regist.php").size());
        // a code the server doesn't know
        handOver.codeInput.setText("ZZZZ2345");
        handOver.sendButton.performClick();
        // Await instead of an immediate assert, because the server's rejection arrives
        // asynchronously.
        AppHost.await(() -> "引き継ぎコードが正しくありません".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ownUid, main.globals.getPlaceSearch().getUserId());

        // an e-mail account not yet verified: the mail is sent, then it is signed out
        signIn(main, handOver, "password", "mail@example.com");
        // An unverified password account leaves the e-mail-verify dialog fragment open and no
        // Firebase user signed in.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.login_dialog_title_email_verify)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(main.getString(R.string.take_over_login), handOver.loginButton.getText().toString());

        // a Google account linked to no user: the "new" dialog, yes links it to this user
        signIn(main, handOver, "google.com", "user@example.com");
        // The uid is captured now because the server's fuid for this user and the referral code
        // must later equal it.
        String fuid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AppHost.await(() -> showing(main.getString(R.string.takeover_dialog_new_title)) != null);
        showing(main.getString(R.string.takeover_dialog_new_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each step is awaited because it depends on a server answer reaching the app.
        AppHost.await(() -> fuid.equals(api.user(ownUid).fuid));
        AppHost.await(() -> showing(main.getString(R.string.login_dialog_title)) != null);
        // After linking, the place search's referral code holds the Firebase uid.
        assertEquals(fuid, main.globals.getPlaceSearch().getReferralCode());
        assertEquals(main.getString(R.string.take_over_logout), handOver.loginButton.getText().toString());
        assertEquals(View.VISIBLE, handOver.loginStatusIcon.getVisibility());

        // sign out through the logout dialog
        handOver.loginButton.performClick();
        AppHost.idle(500);
        // The logout dialog is an AlertDialogFragment found by its title tag, and its dialog is a
        // platform android.app.AlertDialog, unlike the androidx alerts showing() finds.
        AlertDialogFragment logout = (AlertDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.logout_dialog_title));
        ((android.app.AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(main.getString(R.string.take_over_login), handOver.loginButton.getText().toString());

        // a code the server knows: this device takes that user over; the hand-over is done
        handOver.codeInput.setText("K7QM2XAP");
        handOver.sendButton.performClick();
        // Both conditions are awaited together since both follow the server's answer for the known
        // code.
        AppHost.await(() -> 100 == main.globals.getPlaceSearch().getUserId() && !handOver.isAdded());
        assertEquals("K7QM2XAP", main.globals.getPlaceSearch().getTakeOverCode());
        assertTrue(prefs().getBoolean("hand_over", false));
        // The menu's mileage text refreshes from the server for the user taken over.
        AppHost.await(() -> "120".equals(main.getMenuFragment().mileageText.getText().toString()));

        // an account linked to another user (101): the "confirm" dialog, yes takes that user over
        main.getMenuFragment().getSettingsFragment().findPreference("hand_over").performClick();
        AppHost.idle(500);
        signIn(main, main.getMenuFragment().getInformationFragment(), "google.com", "taken@example.com");
        AppHost.await(() -> showing(main.getString(R.string.takeover_dialog_confirm_title)) != null);
        showing(main.getString(R.string.takeover_dialog_confirm_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes on the confirm dialog switches this device's user id to 101.
        AppHost.await(() -> 101 == main.globals.getPlaceSearch().getUserId());
    }

    @Test
    public void d9_deepLinksRouteToThePoiReturnOnArrivalAndOpenAShopItem() {
        // The link payload holds the POI id and name, the destination coordinates, and the scheme
        // and host the app calls back on arrival.
        String json = "{\"poiId\":\"P7\",\"poiName\":\"スタンプ地点\",\"lat\":35.0090,\"lng\":135.0,"
                + "\"schemeName\":\"stamprally\",\"hostName\":\"app\"}";
        AppHost host = new AppHost();
        // launch is used instead of start so the VIEW intent with the encoded JSON reaches the
        // splash in place of the launcher intent.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("maplus-plus-app://app/navigateTo?json=" + Uri.encode(json))));
        MainActivity main = host.main.get();
        AppHost.await(main::isLoggedIn);
        // This fix gives the route its start; the POI lies 0.009 degrees of latitude to the north.
        AppHost.feed(fix(35.0, 135.0));
        // the link waits for the tutorial
        assertNull(api.lastRequest("gmapi/direction.php"));
        passTutorial(main);
        AppHost.await(() -> main.getFragmentRouteResult().isAdded());
        // The destination comes from the JSON's lat and lng, and 35.0090 prints as 35.009.
        assertEquals("35.009,135.0", api.lastRequest("gmapi/direction.php").get("destination"));
        assertEquals("スタンプ地点", main.globals.getPointStore().getDestinationName());

        // guidance to the POI; on arrival the calling app is opened
        main.findViewById(R.id.fragment_route_result_startGuide_btn).performClick();
        AppHost.idle(500);
        // Clearing earlier intents makes the first started activity after a fix the arrival
        // callback.
        Shadows.shadowOf(main).clearNextStartedActivities();
        Intent back = null;
        // Each fix moves 0.0009 degrees north, about 100 m. Ten steps reach the POI's latitude of
        // 35.009, and the loop stops at the first started activity.
        for (int i = 1; i <= 10 && back == null; i++) {
            AppHost.feed(fix(35.0 + 0.0009 * i, 135.0));
            back = Shadows.shadowOf(main).getNextStartedActivity();
        }
        // The callback uses schemeName and hostName from the JSON plus the POI id.
        assertEquals("stamprally://app/arrival_destination?poiId=P7", back.getDataString());
        host.main.pause().stop().destroy();

        // a link without its parameters is ignored
        int searches = api.requests("gmapi/direction.php").size();
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("maplus-plus-app://app/navigateTo?poi=P7")));
        AppHost.await(host.main.get()::isLoggedIn);
        assertFalse(UrlSchemeManager.getInstance().hasPendingScheme());
        assertEquals(searches, api.requests("gmapi/direction.php").size());
        host.main.pause().stop().destroy();

        // a shop link opens that item
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("maplus-plus-app://app/shopDetailTo?pid=jp.example.skin0002")));
        MainActivity shopStart = host.main.get();
        // The pid jp.example.skin0002 must open the detail of the item whose pid is skin0002.
        AppHost.await(() -> shopStart.getShopFragment().getShopDetailFragment().isAdded());
        assertEquals("skin0002", shopStart.getShopFragment().getShopDetailFragment().item.pid);
    }
}
