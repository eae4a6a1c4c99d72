/*
 * Runs the map and location jobs on a started app: the map state at start-up, long-press goals,
 * pin dragging, compass and scroll mode, following fixes, the background notification, and how the
 * map area and padding follow screen mode and orientation. The tests drive the app through its own
 * listeners, calling the map's long-click, marker-drag and camera-idle listeners, clicking buttons
 * and dispatching touch events. They then read the results from Globals, the map's display objects
 * and the GoogleMap camera. Only b3 starts the local web API server; otherwise the field stays
 * null and closeApp skips stopping it.
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.ListPreference;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.TimeZone;

import app.direction.DirectionConditions.AppScreen;
import app.direction.DirectionConditions.ListScrollMode;
import app.direction.DirectionConditions.MapDirectionMode;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;

/** Jobs B1–B6 (map and location) on the app as its launcher start builds it. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * Set only by the tests that need the local web API server.
     */
    server.WebApiServer api;

    @After
    public void closeApp() {
        AppHost.closeCurrent();
        if (api != null) api.stop();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Counts the markers whose visible flag is set.
     */
    private static int visible(java.util.List<Marker> markers) {
        int n = 0;
        for (Marker m : markers) if (m.isVisible()) n++;
        return n;
    }

    /** Menu -> spot registration -> "here": the spot-registration pin at the position. */
    private static void openSpotRegistrationHere(MainActivity main) {
        // Each click is followed by an idle so the next screen is added before its button is
        // looked up.
        main.findViewById(R.id.fragment_main_layout_info_btn_menu).performClick();
        AppHost.idle(1000);
        main.findViewById(R.id.fragment_menu_btn_spot_regist).performClick();
        AppHost.idle(1000);
        main.findViewById(R.id.search_spot_LayoutMenu_hereBtn).performClick();
        AppHost.idle(1000);
    }

    @Test
    public void b1_mapShowsPositionHomeInfoPinsAndStoredSettings() {
        // The device's last fix is on the equator at a longitude whose solar time is about
        // midnight in the device's zone: auto day/night must choose night.
        TimeZone saved = TimeZone.getDefault();
        // The current UTC minute of the day, from 0 to 1439.
        int nowUtcMin = (int) ((System.currentTimeMillis() / 60000L) % 1440);
        // Example: at 10:00 UTC, nowUtcMin is 600 and offsetMin is -600, giving GMT-10:00 and
        // longitude -150, where solar time is 00:00. At 15:00 UTC, 900 gives -900, which wraps to
        // +540, giving GMT+09:00 and longitude 135.
        int offsetMin = -nowUtcMin;
        // Keeps the offset between -720 and +719 minutes, within the range GMT offsets take.
        if (offsetMin < -720) offsetMin += 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offsetMin < 0 ? "-" : "+", Math.abs(offsetMin) / 60, Math.abs(offsetMin) % 60)));
        try {
            // Solar time shifts four minutes per degree of longitude, so offsetMin / 4.0 is the
            // longitude whose solar time matches the zone's clock.
            Location last = AppHost.fix(0.0, offsetMin / 4.0, 0f);
            // The fix is installed before the start so the app finds it as the last known
            // position.
            Shadows.shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
            // An earlier run: home registered from a spot, then traffic, photo map and auto day/night chosen
            MainActivity first = AppHost.start().main.get();
            openSpotRegistrationHere(first);
            // The spot registration pin is the end marker; dragging it and then pressing the lower
            // button registers it as home.
            Marker spot = first.getMapController().getDispObject().getEndMarker();
            spot.setPosition(new LatLng(35.5, 139.5));
            first.getMapController().getGoogleMap().getOnMarkerDragListener().onMarkerDragEnd(spot);
            first.findViewById(R.id.fragment_spot_regist_btn_lower).performClick();
            AppHost.idle(1000);
            SettingsFragment settings = AccountJobsTest.openSettings(first);
            settings.findPreference("use_trafficJam").performClick();
            settings.findPreference("use_photomap").performClick();
            ListPreference color = settings.findPreference("map_color");
            if (color.callChangeListener("auto_day_night")) color.setValue("auto_day_night");

            // The second start must restore the home point and the settings the first start
            // stored.
            AppHost host = AppHost.start();
            FragmentMap map = host.main.get().getMapController();
            GoogleMap gm = map.getGoogleMap();

            LatLng here = new LatLng(0.0, offsetMin / 4.0);
            assertEquals(here, map.getHomeMarker().getPosition());
            assertEquals(here, gm.getCameraPosition().target);
            assertEquals(15.5f, gm.getCameraPosition().zoom, 0.01f);
            assertEquals(new LatLng(35.5, 139.5), map.getDispObject().getStartMarker().getPosition());
            // The start marker is the home pin, and its snippet is the home label string.
            assertEquals(host.main.get().getString(R.string.common_str_point_myhome), map.getDispObject().getStartMarker().getSnippet());
            // info pins: at zoom 15.5 only the small ones show
            assertFalse(map.getDispObject().getInfoMarkers().isEmpty());
            assertEquals(0, visible(map.getDispObject().getInfoMarkers()));
            assertEquals(map.getDispObject().getSubInfoMarkers().size(), visible(map.getDispObject().getSubInfoMarkers()));
            // Auto day/night at local midnight gives the night scheme; the traffic and photo map
            // choices show as traffic enabled and the hybrid map type.
            assertEquals(1, gm.getMapColorScheme());
            assertTrue(gm.isTrafficEnabled());
            assertEquals(GoogleMap.MAP_TYPE_HYBRID, gm.getMapType());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void b2_longPressSetsGoalAndOpensRouteEditThenUpdatesIt() {
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        Globals globals = (Globals) main.getApplication();
        GoogleMap gm = main.getMapController().getGoogleMap();

        // The long-press listener is called directly with the place a user's press would give.
        gm.getOnMapLongClickListener().onMapLongClick(new LatLng(35.70, 139.70));
        AppHost.idle(1000);
        assertTrue(main.getFragmentRouteEdit().isAdded());
        assertEquals(AppScreen.ROUTE_EDIT, globals.getScreenMode());
        assertEquals(new LatLng(35.70, 139.70), globals.getPointStore().getDestination().location);
        assertEquals(new LatLng(35.70, 139.70), main.getMapController().getDispObject().getWayPointMarker().getPosition());

        // A second long press moves the goal and the camera instead of adding a goal; a single
        // draggable marker means the old goal pin did not stay.
        gm.getOnMapLongClickListener().onMapLongClick(new LatLng(35.71, 139.71));
        AppHost.idle(1000);
        assertEquals(new LatLng(35.71, 139.71), globals.getPointStore().getDestination().location);
        assertEquals(new LatLng(35.71, 139.71), gm.getCameraPosition().target);
        assertEquals(1, gm.getMarkers().stream().filter(m -> m.isDraggable()).count());
    }

    @Test
    public void b3_draggingPinsStoresSpotHomeAndGoal() {
        api = server.WebApiServer.start();
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        Globals globals = (Globals) main.getApplication();
        FragmentMap map = main.getMapController();
        GoogleMap gm = map.getGoogleMap();

        // menu -> spot registration -> "here": the spot-registration pin
        openSpotRegistrationHere(main);
        Marker spot = map.getDispObject().getEndMarker();
        spot.setPosition(new LatLng(35.66, 139.66));
        // Calling the drag-end listener with the moved pin ends a drag as the map would; the spot
        // pin's new position lands in the home point.
        gm.getOnMarkerDragListener().onMarkerDragEnd(spot);
        assertEquals(new LatLng(35.66, 139.66), globals.getMyHomePoint().location);

        // register it as home, then drag the home pin
        main.findViewById(R.id.fragment_spot_regist_btn_lower).performClick();
        AppHost.idle(1000);
        assertEquals(new LatLng(35.66, 139.66), globals.getHomeLatLng());
        Marker home = map.getDispObject().getStartMarker();
        home.setPosition(new LatLng(35.65, 139.65));
        gm.getOnMarkerDragListener().onMarkerDragEnd(home);
        assertEquals(new LatLng(35.65, 139.65), globals.getHomeLatLng());
        assertEquals(new LatLng(35.65, 139.65), map.getDispObject().getStartMarker().getPosition());

        // settings: clear home, the home pin goes
        home = map.getDispObject().getStartMarker();
        AccountJobsTest.openSettings(main).findPreference("my_home").performClick();
        assertNull(globals.getHomeLatLng());
        assertTrue(home.isRemoved());
        assertNull(map.getDispObject().getStartMarker());
        main.onBackPressed();
        AppHost.idle(1000);

        // goal pin from a long press, a route searched, then the pin dragged: the routes are reset
        gm.getOnMapLongClickListener().onMapLongClick(new LatLng(35.70, 139.70));
        AppHost.idle(1000);
        main.findViewById(R.id.fragmet_route_edit_footer2_btn_start_route).performClick();
        // Waits until the search has stored at least one route.
        AppHost.await(() -> globals.getPointStore().getRoutes() != null && !globals.getPointStore().getRoutes().isEmpty());
        Marker goal = map.getDispObject().getWayPointMarker();
        goal.setPosition(new LatLng(35.72, 139.72));
        gm.getOnMarkerDragListener().onMarkerDragEnd(goal);
        assertEquals(new LatLng(35.72, 139.72), globals.getPointStore().getDestination().location);
        // Moving the goal clears the stored routes and removes the old goal pin.
        assertNull(globals.getPointStore().getRoutes());
        assertTrue(goal.isRemoved());
    }

    @Test
    public void b4_compassCurrentPositionButtonAndScrollMode() {
        MainActivity main = MenuJobsTest.started();
        Globals globals = (Globals) main.getApplication();
        FragmentMapDispWidget widget = main.getMapDispWidget();
        GoogleMap gm = main.getMapController().getGoogleMap();
        // A fix with bearing 90 gives head-up mode a heading to turn the camera to.
        AppHost.feed(AppHost.fix(35.68, 139.76, 90f));

        View compass = main.findViewById(R.id.fragment_map_disp_widget_btn_compass);
        AppHost.tap(compass);
        assertEquals(MapDirectionMode.MAP_DIR_HEADUP, globals.getMapDirection());
        assertEquals(90f, gm.getCameraPosition().bearing, 0.01f);
        AppHost.tap(compass); // the heading-up needle lies over it now
        // The second tap returns to north-up with bearing 0 and stores the direction in
        // preferences under "map_direction_key".
        assertEquals("1", globals.getPreferences().getString("map_direction_key", null));
        assertEquals(0f, gm.getCameraPosition().bearing, 0.01f);

        // a touch on the map: scroll mode, the current-position button shows
        main.findViewById(R.id.fragment_map_disp_widget_top)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(ListScrollMode.SCROLL, widget.getState());
        assertEquals(View.VISIBLE, widget.currentPosButton.getVisibility());
        // the user scrolls away; the map reports the camera at rest
        gm.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(gm.getCameraPosition()).target(new LatLng(35.0, 139.0)).build()));
        gm.getOnCameraIdleListener().onCameraIdle();
        // The current-position button leaves scroll mode, hides itself and recentres the camera on
        // the last fix at 35.68, 139.76.
        widget.currentPosButton.performClick();
        assertEquals(ListScrollMode.NORMAL, widget.getState());
        assertEquals(View.INVISIBLE, widget.currentPosButton.getVisibility());
        assertEquals(new LatLng(35.68, 139.76), gm.getCameraPosition().target);
    }

    @Test
    public void b5_fixesMoveHereIconAndCameraAndBackgroundShowsNotification() {
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        FragmentMap map = main.getMapController();
        GoogleMap gm = map.getGoogleMap();

        AppHost.feed(AppHost.fix(35.68, 139.76, 0f));
        assertEquals(new LatLng(35.68, 139.76), gm.getCameraPosition().target);
        assertEquals(new LatLng(35.68, 139.76), map.getHomeMarker().getPosition());
        // The second fix's bearing of 45 turns the position icon, and the camera, the marker and
        // Globals' current location all follow the new fix.
        AppHost.feed(AppHost.fix(35.69, 139.77, 45f));
        assertEquals(new LatLng(35.69, 139.77), gm.getCameraPosition().target);
        assertEquals(new LatLng(35.69, 139.77), map.getHomeMarker().getPosition());
        assertEquals(45f, map.getHomeMarker().getRotation(), 0.01f);
        assertEquals(new LatLng(35.69, 139.77), ((Globals) main.getApplication()).getCurrentLocation());

        // leaving the app (background location granted in the tutorial's prompt)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Pausing and stopping the activity sends the app to the background; the location service
        // must then have posted a foreground notification with the app's title.
        host.main.pause().stop();
        assertNotNull(Shadows.shadowOf(main.locationService).getLastForegroundNotification());
        assertEquals(main.getString(R.string.location_service_notification_title),
                Shadows.shadowOf(Shadows.shadowOf(main.locationService).getLastForegroundNotification()).getContentTitle());
    }

    @Test
    public void b6_mapAreaFollowsScreenMode() {
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        FragmentMapDispWidget widget = main.getMapDispWidget();
        GoogleMap gm = main.getMapController().getGoogleMap();
        // The portrait height of the map area, used as the reference for the later screens.
        int fullHeight = widget.rootView.getLayoutParams().height;
        // Padding is read as left, top, right, bottom; in portrait the top padding is 110.
        assertEquals(110, gm.getPadding()[1]);

        // landscape: the padding goes below (the panel's side), the map takes the wide display
        RuntimeEnvironment.setQualifiers("+land");
        host.main.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppHost.idle(1000);
        assertArrayEquals(new int[] {0, 0, 0, 100}, gm.getPadding());
        assertTrue(widget.rootView.getLayoutParams().width > widget.rootView.getLayoutParams().height);
        // The test goes back to portrait before the next screens, and the full height must return.
        RuntimeEnvironment.setQualifiers("+port");
        host.main.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppHost.idle(1000);
        assertEquals(fullHeight, widget.rootView.getLayoutParams().height);

        // route edit: under its header, above its footer
        gm.getOnMapLongClickListener().onMapLongClick(new LatLng(35.70, 139.70));
        AppHost.idle(1000);
        // In route edit the map area moves down below the header and gets shorter, and the top
        // padding drops to 20.
        assertTrue(widget.rootView.getY() > 0);
        assertTrue(widget.rootView.getLayoutParams().height < fullHeight);
        assertEquals(20, gm.getPadding()[1]);
        main.onBackPressed();
        AppHost.idle(1000);

        // spot registration: above its button area, which is its buttons' height
        openSpotRegistrationHere(main);
        assertEquals(AppScreen.SPOT_REGIST, ((Globals) main.getApplication()).getScreenMode());
        // The measured button area must be non-empty and under half the map height, and the map
        // area must be shortened by exactly that height.
        int buttons = main.findViewById(R.id.fragment_spot_regist_layout_button_area).getHeight();
        assertTrue(buttons > 0 && buttons < fullHeight / 2);
        assertEquals(fullHeight - buttons, widget.rootView.getLayoutParams().height);
    }

    /** The map's width: it reaches from the left edge to the panel beside it. */
    private static void assertMapEndsAt(MainActivity main, int panelId) {
        // at[0] is the panel's left edge in window coordinates; since the map starts at x 0, its
        // width must equal that edge.
        int[] at = new int[2];
        main.findViewById(panelId).getLocationInWindow(at);
        int width = main.getMapDispWidget().rootView.getLayoutParams().width;
        assertTrue(width > 0);
        assertEquals(at[0], width);
    }

    @Test
    public void landscapeSpotRegistrationLeavesTheMapBesideItsButtons() {
        AppHost host = AppHost.start();
        openSpotRegistrationHere(host.main.get());
        host.rotate("+land");
        // After the rotation, the landscape button area is the panel beside the map.
        assertMapEndsAt(host.main.get(), R.id.fragment_spot_regist_layout_button_area_H);
    }

    @Test
    public void landscapeRouteEditLeavesTheMapBesideItsPanel() {
        AppHost host = AppHost.start();
        host.main.get().getMapController().getGoogleMap().getOnMapLongClickListener().onMapLongClick(new LatLng(35.70, 139.70));
        AppHost.idle(1000);
        host.rotate("+land");
        assertMapEndsAt(host.main.get(), R.id.fragment_route_edit_rightArea_root);
    }

    @Test
    public void landscapeCompassAndCurrentPositionButtonsTakeTheirTaps() {
        AppHost host = AppHost.start();
        AccountJobsTest.passTutorial(host.main.get());
        host.rotate("+land");
        MainActivity main = host.main.get();
        FragmentMapDispWidget widget = main.getMapDispWidget();

        AppHost.tap(main.findViewById(R.id.fragment_map_disp_widget_btn_compass));
        assertEquals(MapDirectionMode.MAP_DIR_HEADUP, ((Globals) main.getApplication()).getMapDirection());
        // The compass tap switches to head-up without opening the route edit screen.
        assertFalse(main.getFragmentRouteEdit().isAdded());
        AppHost.tap(widget.topView); // the map
        assertEquals(ListScrollMode.SCROLL, widget.getState());
        // The tap on the current-position button ends scroll mode and leaves the search menu
        // closed.
        AppHost.tap(widget.currentPosButton);
        assertEquals(ListScrollMode.NORMAL, widget.getState());
        assertFalse(main.getSearchFragment().isMenuShown());
    }

    @Test
    public void theMainOverlayFitsTheWindowAfterRouteEditCloses() {
        MainActivity main = AppHost.start().main.get();
        main.getMapController().getGoogleMap().getOnMapLongClickListener().onMapLongClick(new LatLng(35.70, 139.70));
        AppHost.idle(1000);
        main.onBackPressed();
        AppHost.idle(1000);
        assertFalse(main.getFragmentRouteEdit().isAdded());
        View menu = main.findViewById(R.id.fragment_main_layout_info_btn_menu);
        int[] at = new int[2];
        menu.getLocationInWindow(at);
        View content = main.findViewById(android.R.id.content);
        int[] top = new int[2];
        content.getLocationInWindow(top);
        // The menu button's bottom edge must lie within the content view's bottom edge once route
        // edit has closed, so the main overlay stays inside the window.
        assertTrue(at[1] + menu.getHeight() <= top[1] + content.getHeight());
    }
}
