/*
 * Drives the search and spot screens end to end under Robolectric by clicking the app's real views
 * and reading the requests the local web API server recorded. The server starts in `@Before`, so a
 * test can configure it or the location service before calling `startApp`, which launches the app
 * and waits for the user-menu answer. `@After` closes the app and then stops the server. The
 * helpers copy user actions: `typeAndSearch` fires the keyboard search action, `speak` answers the
 * queued recognizer intent, and `tapRow` clicks a freshly built row. `asked` drains the activity's
 * queue of started-for-result intents, so each intent it skips is gone for later calls.
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.fragments.SearchListFragment;
import app.map.Waypoint;
import app.search.SearchHistoryTable;
import app.search.SpotTable;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;

/** Jobs E1–E5 (search and spots) on the app as its launcher start builds it, with the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * A new server is created for each test; assertions read what the app sent through
     * `lastRequest` and `requests`, keyed by endpoint path.
     */
    private server.WebApiServer api;
    private MainActivity main;
    private Globals globals;

    /**
     * Starting the server before the app lets a test change server settings, such as the
     * place-search flags in the SDK-mode test, before the app's first requests.
     */
    @Before
    public void startServer() {
        api = server.WebApiServer.start();
    }

    @After
    public void stopServer() {
        // The app is closed first, so it is gone before the server it talks to stops.
        AppHost.closeCurrent();
        api.stop();
    }

    /** Starts the app and lets the user menu answer arrive (it sets the place-search mode). */
    private void startApp() {
        // `main` and `globals` are replaced on each start; every helper below reads `main`.
        main = AppHost.start().main.get();
        globals = (Globals) main.getApplication();
        // The SDK-mode test calls this and then expects the place-search mode to be inactive, so
        // that test relies on the second wait ending without an error once its 3000 ms run out.
        AppHost.waitFor(() -> api.lastRequest("account/user_menu2.php") != null, 5000);
        AppHost.waitFor(() -> globals.getPlaceSearch().isActive(), 3000);
    }

    /** The user types text and presses the keyboard's search key. */
    private static void typeAndSearch(EditText field, String text) {
        field.setText(text);
        // Sending `IME_ACTION_SEARCH` takes the same path as the keyboard's search key, including
        // the check that leaves an empty keyword unsent.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private int placeRequests() {
        // Counts every place request made so far in the current test; e1 checks it at 0, then
        // waits for 2 and then 4 as each search adds one.
        return api.requests("place/place.php").size();
    }

    /** The next screen the app asked for whose intent passes the test, or null. */
    private ShadowActivity.IntentForResult asked(Predicate<Intent> which) {
        ShadowActivity.IntentForResult next;
        // The empty loop body is deliberate: each call removes one queued intent, and a
        // non-matching one is thrown away. The method returns the first match, or null once the
        // queue is empty.
        while ((next = Shadows.shadowOf(main).getNextStartedActivityForResult()) != null && !which.test(next.intent)) {
        }
        return next;
    }

    private static boolean isSpeech(Intent intent) {
        return RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(intent.getAction());
    }

    /** The speech recognizer the app started answers with what the user said. */
    private void speak(String said) {
        // If no recognizer intent is queued, `asked` returns null and reading `.intent` fails the
        // test.
        Intent asked = asked(SearchJobsTest::isSpeech).intent;
        // Two candidates are given, the text and the text plus "?"; e1 checks that the first
        // candidate is what lands in the search field.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(said, said + "?")));
        // The result is delivered against the original request intent, so the activity sends it to
        // the component that asked for it.
        Shadows.shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
    }

    private static void tapRow(ListView list, int position) {
        // The row view is built with no convertView, and the adapter's own item id is passed, so
        // click listeners get the same arguments as a real tap.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private String toast() {
        // Returns null while no toast has been shown yet; e1's first not-found wait depends on
        // that.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void e1_searchMenuFindsPlacesSetsGoalAndStart() {
        startApp();
        FragmentSearchMenu menu = main.getSearchFragment();
        assertFalse(menu.isMenuShown());
        // Tapping the search bar shows the search menu; the idle gives the fragment transaction
        // and its visibility change time to finish.
        main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
        AppHost.idle(500);
        assertTrue(menu.isMenuShown());
        assertEquals(View.VISIBLE, menu.getView().getVisibility());

        // an empty keyword is not sent
        typeAndSearch(menu.searchField, "");
        AppHost.idle(300);
        // The empty search left the count at zero, so the later counts of 2 and 4 match the
        // searches that follow exactly.
        assertEquals(0, placeRequests());

        // a keyword with two places: the list, then a tap sets the goal and keeps it in history
        typeAndSearch(menu.searchField, "上野");
        AppHost.waitFor(menu::isSearchListAdded, 5000);
        // A place request carries the typed keyword and a `location` parameter.
        assertEquals("上野", api.lastRequest("place/place.php").get("keyword"));
        assertNotNull(api.lastRequest("place/place.php").get("location"));
        SearchListFragment list = menu.getSearchListFragment();
        assertEquals(2, list.listView.getAdapter().getCount());
        // The second of the two rows is kept; its location is later compared against both the
        // destination and the origin.
        Waypoint picked = (Waypoint) list.listView.getAdapter().getItem(1);
        tapRow(list.listView, 1);
        AppHost.idle(1000);
        // After the tap, the list fragment is removed, the route edit is shown, the menu is hidden
        // and the picked name heads the history.
        assertFalse(list.isAdded());
        assertEquals(picked.location, globals.getPointStore().getDestination().location);
        assertTrue(main.getFragmentRouteEdit().isAdded());
        assertFalse(menu.isMenuShown());
        assertEquals(picked.name, menu.getResultPoints().get(0).name);

        // a keyword with no place, and a keyword the server refuses
        typeAndSearch(menu.searchField, "存在しない場所");
        // This is the second place request; the first was the two-place search. The wait also
        // needs a toast, and the extra idle lets the newest toast settle before it is compared.
        AppHost.waitFor(() -> placeRequests() == 2 && toast() != null, 5000);
        AppHost.idle(500);
        assertEquals(main.getString(R.string.search_result_not_found), toast());
        // A single full-width space is the keyword the server refuses; it is the third place
        // request, so the voice search below is the fourth.
        typeAndSearch(menu.searchField, "　");
        AppHost.waitFor(() -> main.getString(R.string.search_result_error).equals(toast()), 5000);
        assertEquals(main.getString(R.string.search_result_error), toast());

        // the route edit's start opens page 1; typed text is cleared, then voice input searches
        // its first text; back closes the list and a history row sets the start
        main.getFragmentRouteEdit().getView().findViewById(R.id.fragment_route_edit_footer_textView_start).performClick();
        AppHost.idle(500);
        assertEquals(1, menu.getPageIndex());
        // The first press of the clear button empties the typed text. The second press, on an
        // empty field, starts voice input, which `speak` then answers. e2 checks the reverse case,
        // where a press with text starts no recognizer.
        menu.searchField.setText("x");
        menu.searchClearButton.performClick();
        assertEquals("", menu.searchField.getText().toString());
        menu.searchClearButton.performClick();
        speak("上野");
        assertEquals("上野", menu.searchField.getText().toString());
        // `placeRequests() == 4` confirms that the voice answer started a search of its own.
        AppHost.waitFor(() -> placeRequests() == 4, 5000);
        assertEquals("上野", api.lastRequest("place/place.php").get("keyword"));
        AppHost.waitFor(menu::isSearchListAdded, 5000);
        // Back removes only the result list, so the history rows are still there. Row 0 is the
        // place picked earlier, and because page 1 was opened from the start field it sets the
        // origin.
        main.onBackPressed();
        AppHost.idle(500);
        menu.historyRows.get(0).performClick();
        AppHost.idle(1000);
        assertEquals(picked.location, globals.getPointStore().getOrigin().location);
        assertFalse(menu.isMenuShown());

        // over the server's limit: the places page opens
        api.setPlaceQueryLimit(0);
        main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
        AppHost.idle(500);
        typeAndSearch(menu.searchField, "東京");
        AppHost.waitFor(() -> main.getPlacesFragment().isAdded(), 5000);
        assertTrue(main.getPlacesFragment().isAdded());
    }

    @Test
    public void e1_sdkModeSearchTypedInThePlacesScreenSetsTheGoal() {
        // Set before `startApp` so the user-menu answer carries these flags; with them, the
        // place-search mode stays inactive, as the next assertion checks.
        api.setPlaceSearchFlags(0, 1);
        startApp();
        assertFalse(globals.getPlaceSearch().isActive());
        FragmentSearchMenu menu = main.getSearchFragment();
        main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
        AppHost.idle(500);
        // In this mode, tapping the field asks for the Places autocomplete activity for a result
        // instead of sending a search to the server.
        menu.searchField.performClick();
        // the host runs the Places screen, where the user types and taps a place, and hands back its answer
        ShadowActivity.IntentForResult asked = asked(i -> i.getComponent() != null
                && i.getComponent().getClassName().endsWith("AutocompleteActivity"));
        // The activity is built from the intent the app sent, so it sees the same extras the app
        // put in it.
        Activity places = Robolectric.buildActivity(
                com.google.android.libraries.places.widget.AutocompleteActivity.class, asked.intent).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText("上野");
        ListView found = places.findViewById(android.R.id.list);
        assertEquals(2, found.getCount());
        assertEquals("上野駅", ((Place) found.getItemAtPosition(0)).getName()); // nearest the camera first
        // Row 1, the second place, is tapped; the goal checks below expect its name and
        // coordinates.
        tapRow(found, 1);
        // The result code and intent that the Places activity set are passed back to the main
        // activity as the answer to the original request.
        Shadows.shadowOf(main).receiveResult(asked.intent, Shadows.shadowOf(places).getResultCode(),
                Shadows.shadowOf(places).getResultIntent());
        AppHost.idle(1000);
        Waypoint goal = globals.getPointStore().getDestination();
        assertEquals("上野動物園", goal.name);
        assertEquals(new LatLng(35.716550, 139.771320), goal.location);
        assertEquals("上野動物園", menu.getResultPoints().get(0).name);
        // Zero place requests shows that the pick went through the Places screen and not the web
        // API.
        assertEquals(0, placeRequests());
        assertTrue(main.getFragmentRouteEdit().isAdded());
        assertFalse(menu.isMenuShown());
    }

    @Test
    public void e2_searchSpotScreenMovesTheMapThenOpensRegistration() {
        // A fresh last-known GPS fix is installed before launch; "register here" later moves the
        // camera to exactly these coordinates.
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(35.6586);
        last.setLongitude(139.7454);
        last.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        startApp();
        main.findViewById(R.id.fragment_menu_btn_spot_regist).performClick();
        AppHost.idle(500);
        SearchSpotFragment spot = main.getSearchSpotFragment();
        assertTrue(spot.isAdded());

        // voice input, then a result tap: the map moves, registration opens 300 ms later
        spot.textAreaButton.performClick();
        speak("上野");
        AppHost.waitFor(() -> spot.getDisplayMode() == SearchSpotFragment.DisplayMode.RESULT, 5000);
        assertEquals("上野", api.lastRequest("place/place.php").get("keyword"));
        assertEquals(2, spot.resultList2.getAdapter().getCount());
        Waypoint picked = (Waypoint) spot.resultList2.getAdapter().getItem(0);
        tapRow(spot.resultList2, 0);
        // After 100 ms the camera already sits on the pick, but registration is not yet added. The
        // next 300 ms idle, 400 ms in total, lets its delayed open run.
        AppHost.idle(100);
        assertEquals(picked.location, main.getMapController().getCameraPosition().target);
        // `assertSame` checks that the home point is the very adapter object that was tapped, not
        // a copy.
        assertSame(picked, globals.getMyHomePoint());
        assertFalse(main.getSpotRegistFragment().isAdded());
        AppHost.idle(300);
        assertTrue(main.getSpotRegistFragment().isAdded());
        assertEquals(picked.name, spot.getResultPoints().get(0).name);

        // back closes registration and shows the search screen again; back again leaves the results
        main.onBackPressed();
        AppHost.idle(500);
        assertFalse(main.getSpotRegistFragment().isAdded());
        // A Y of 0 means the search screen is back in its resting position after registration
        // closes.
        assertEquals(0f, spot.getView().getY(), 0f);
        main.onBackPressed();
        AppHost.idle(300);
        assertEquals(SearchSpotFragment.DisplayMode.NORMAL, spot.getDisplayMode());

        // a typed keyword with no place; the button then clears the typed text (no voice input)
        typeAndSearch(spot.textArea, "存在しない場所");
        AppHost.waitFor(() -> main.getString(R.string.search_result_not_found).equals(toast()), 5000);
        assertEquals(main.getString(R.string.search_result_not_found), toast());
        // Now the text area holds text, so the button only clears it. The earlier recognizer
        // intent was already taken by `speak`, so a null here means no new one was started.
        spot.textAreaButton.performClick();
        assertEquals("", spot.textArea.getText().toString());
        assertNull(asked(SearchJobsTest::isSpeech));

        // "register here" uses the current position
        spot.hereButton.performClick();
        // The idle is long enough for both the camera move and the registration open to finish.
        AppHost.idle(400);
        assertEquals(new LatLng(35.6586, 139.7454), main.getMapController().getCameraPosition().target);
        assertTrue(main.getSpotRegistFragment().isAdded());
    }

    @Test
    public void e3_registrationSavesHomeAndSpotsRefusingDuplicates() {
        startApp();
        FragmentSearchMenu menu = main.getSearchFragment();
        SearchSpotFragment spot = main.getSearchSpotFragment();
        SpotRegistFragment regist = main.getSpotRegistFragment();
        // no home yet: the search menu's home button opens the search-spot screen for home only
        main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
        AppHost.idle(500);
        menu.homeButton.performClick();
        AppHost.idle(500);
        assertEquals(SearchSpotFragment.SearchOrigin.FROM_SEARCH, spot.getOrigin());
        typeAndSearch(spot.textArea, "上野");
        AppHost.waitFor(() -> spot.getDisplayMode() == SearchSpotFragment.DisplayMode.RESULT, 5000);
        Waypoint station = (Waypoint) spot.resultList2.getAdapter().getItem(0);
        String stationName = station.name;
        tapRow(spot.resultList2, 0);
        AppHost.idle(500);
        // With no home yet, the upper button is hidden, and the lower button saves the pick as
        // home and closes both screens.
        assertNotEquals(View.VISIBLE, regist.upperButton.getVisibility());
        regist.lowerButton.performClick();
        AppHost.idle(500);
        assertEquals(station.location, globals.getHomeLatLng());
        assertEquals(main.getString(R.string.spot_regist_home_complete), toast());
        assertFalse(regist.isAdded());
        assertFalse(spot.isAdded());

        // with a home, the home button sets it as the goal
        main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
        AppHost.idle(500);
        menu.homeButton.performClick();
        AppHost.idle(500);
        assertEquals(station.location, globals.getPointStore().getDestination().location);
        main.onBackPressed();
        AppHost.idle(500);

        // from the map menu with a home set: one button, the spot; the name dialog saves it
        for (String name : new String[]{"駅", "駅"}) {
            main.findViewById(R.id.fragment_menu_btn_spot_regist).performClick();
            AppHost.idle(500);
            // History row 0 is the station searched just above.
            tapRow(spot.historyList, 0);
            AppHost.idle(500);
            regist.lowerButton.performClick();
            assertEquals(View.VISIBLE, regist.dialogLayout.getVisibility());
            // The dialog is prefilled with the place's name, so it is cleared to test the
            // empty-name check.
            assertEquals(stationName, regist.textInput.getText().toString());
            regist.textInput.setText("");
            regist.okButton.performClick();
            assertEquals(main.getString(R.string.spot_regist_input), toast());
            regist.textInput.setText(name);
            regist.okButton.performClick();
            AppHost.idle(500);
        }
        // the second time the same spot is refused and the dialog stays
        assertEquals(main.getString(R.string.spot_regist_same_spot_exist), toast());
        assertEquals(View.VISIBLE, regist.dialogLayout.getVisibility());
        // Only one spot is stored after the two passes, and it has the name and location of the
        // first save.
        List<Waypoint> spots = new SpotTable(globals).getAllSpots();
        assertEquals(1, spots.size());
        assertEquals("駅", spots.get(0).name);
        assertEquals(station.location, spots.get(0).location);

        // the search menu's my-spot row sets the spot as the goal
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        AppHost.idle(500);
        main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
        AppHost.idle(500);
        menu.mySpotRows.get(0).performClick();
        AppHost.idle(500);
        assertEquals("駅", globals.getPointStore().getDestination().name);
    }

    @Test
    public void e4_listsSelectSelectAllAndDelete() {
        startApp();
        Context app = globals;
        SearchHistoryTable history = new SearchHistoryTable(app);
        FragmentSearchMenu menu = main.getSearchFragment();
        // four places searched and picked in the search menu, then two of them registered as spots
        for (String name : new String[]{"東京駅", "新宿駅", "渋谷駅", "品川駅"}) {
            main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
            AppHost.idle(500);
            typeAndSearch(menu.searchField, name);
            AppHost.waitFor(menu::isSearchListAdded, 5000);
            tapRow(menu.getSearchListFragment().listView, 0);
            AppHost.idle(1000);
        }
        SpotRegistFragment regist = main.getSpotRegistFragment();
        // History rows 0 and 1 are picked and saved as spots S0 and S1 through the upper button
        // and the name dialog.
        for (int row = 0; row < 2; row++) {
            main.findViewById(R.id.fragment_menu_btn_spot_regist).performClick();
            AppHost.idle(500);
            tapRow(main.getSearchSpotFragment().historyList, row);
            AppHost.idle(500);
            regist.upperButton.performClick();
            regist.textInput.setText("S" + row);
            regist.okButton.performClick();
            AppHost.idle(500);
        }
        assertEquals(2, new SpotTable(app).getAllSpots().size());

        // "more" lists the whole history; a tap on the oldest sets the goal, closes the menu as its
        // own rows do, and refreshes the history
        main.findViewById(R.id.fragment_main_btn_searchBar).performClick();
        AppHost.idle(500);
        // With four history entries, the "more" button shows, and its list holds all four.
        assertEquals(View.VISIBLE, menu.historyMoreButton.getVisibility());
        menu.historyMoreButton.performClick();
        AppHost.idle(500);
        ListView more = menu.getSearchListFragment().listView;
        assertEquals(4, more.getAdapter().getCount());
        // Row 3 is 東京駅, the first place searched, so the history lists the newest first. The
        // result count stays 4 afterwards.
        tapRow(more, 3);
        AppHost.idle(500);
        assertFalse(menu.isMenuShown());
        assertEquals("東京駅", globals.getPointStore().getDestination().name);
        assertEquals("東京駅", menu.getResultPoints().get(0).name);
        assertEquals(4, menu.getResultCount());

        // settings → history edit: row tap, select all twice, then delete the two checked rows
        FragmentMenu fmenu = main.getMenuFragment();
        main.findViewById(R.id.fragment_menu_btn_setting).performClick();
        AppHost.idle(500);
        fmenu.getSettingsFragment().findPreference("search_history_edit").performClick();
        AppHost.idle(500);
        app.fragments.SpotEditFragment edit = fmenu.getNavigationFragment();
        assertEquals(4, edit.listView.getAdapter().getCount());
        // A row tap toggles only that row's check. The all-check button then sets every row and
        // clears every row on its second press.
        tapRow(edit.listView, 0);
        assertEquals(Arrays.asList(true, false, false, false), edit.checkedStates);
        View all = edit.getView().findViewById(R.id.fragment_spot_edit_list_all_check);
        all.performClick();
        assertEquals(Arrays.asList(true, true, true, true), edit.checkedStates);
        all.performClick();
        assertEquals(Arrays.asList(false, false, false, false), edit.checkedStates);
        tapRow(edit.listView, 0);
        tapRow(edit.listView, 3);
        edit.getView().findViewById(R.id.fragment_spot_edit_list_delete).performClick();
        AppHost.idle(500);
        // After rows 0 and 3 are deleted, the table keeps 渋谷駅 and 品川駅 in this order, and the list
        // shrinks to match.
        List<Waypoint> left = history.getAllSearches();
        assertEquals(2, left.size());
        assertEquals("渋谷駅", left.get(0).name);
        assertEquals("品川駅", left.get(1).name);
        assertEquals(2, edit.listView.getAdapter().getCount());

        // settings → spot edit: select all, delete; the emptied list closes
        edit.handleBack();
        AppHost.idle(300);
        fmenu.getSettingsFragment().findPreference("spot_edit").performClick();
        AppHost.idle(500);
        app.fragments.SpotEditFragment spots = fmenu.getNavigationFragment();
        assertEquals(2, spots.listView.getAdapter().getCount());
        spots.getView().findViewById(R.id.fragment_spot_edit_list_all_check).performClick();
        spots.getView().findViewById(R.id.fragment_spot_edit_list_delete).performClick();
        AppHost.idle(500);
        // The spot table gives null, not an empty list, once every spot is deleted.
        assertNull(new SpotTable(app).getAllSpots());
        assertFalse(spots.isAdded());
        assertEquals(main.getString(R.string.spot_edit_delete_complete), toast());
    }

    @Test
    public void spotEditOnAnEmptyTableShowsNoData() {
        startApp();
        main.findViewById(R.id.fragment_menu_btn_setting).performClick();
        AppHost.idle(500);
        main.getMenuFragment().getSettingsFragment().findPreference("spot_edit").performClick();
        AppHost.idle(500);
        // With no spots, the spot edit only shows a toast and never adds the navigation fragment.
        assertEquals(main.getString(R.string.settings_nodata_toast), toast());
        assertFalse(main.getMenuFragment().isNavigationFragmentAdded());
    }
}
