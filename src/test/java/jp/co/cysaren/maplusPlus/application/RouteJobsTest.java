/*
 * Robolectric tests of route search and guidance on the main screen, driven against a fake
 * WebApiServer. setUp starts the server and the app, then feeds a location fix at START. A typical
 * test long-presses a goal, picks a travel mode and searches, then checks the route edit, route
 * result or guide screen. The search request comes from api.lastRequest, while routes, pins and
 * polylines come from the Globals point store and the map controller's display objects. Guidance,
 * reroutes and arrival are driven by fixes fed through AppHost.feed and by idling the main looper.
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.direction.DirectionConditions.AppScreen;
import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.ListScrollMode;
import app.map.Route;
import app.map.Waypoint;
import app.util.CommonUtil;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;

/** Jobs F1–F6 (route search, route result, guidance, demo, reroute, stop) from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
    /**
     * The car's position at the start of every test. Searches begin here unless a test feeds
     * another fix.
     */
    private static final LatLng START = new LatLng(35.680, 139.760);
    private server.WebApiServer api;
    private AppHost host;
    private MainActivity main;
    private Globals globals;

    @Before
    public void setUp() {
        api = server.WebApiServer.start();
        host = AppHost.start();
        main = host.main.get();
        // The app's Application is the Globals object, which holds the guide state, the screen
        // mode and the point store.
        globals = (Globals) main.getApplication();
        // Heading 0 means facing north. The route fixtures and distances below start from this
        // fix.
        AppHost.feed(AppHost.fix(START.latitude, START.longitude, 0f));
    }

    @After
    public void tearDown() {
        // Closes the app before stopping the server it talks to.
        AppHost.closeCurrent();
        api.stop();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppHost.idle(500);
    }

    private String text(int id) {
        // Casts to TextView, so the id must name a text view.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return main.getString(id);
    }

    private void longPress(LatLng at) {
        main.getMapController().getGoogleMap().getOnMapLongClickListener().onMapLongClick(at);
        // Idles a second after the press so route edit can open and update the goal.
        AppHost.idle(1000);
    }

    /** Long press on the goal, the travel mode button, then search; waits for the route result. */
    private void searchRoute(LatLng goal, int modeButton) {
        longPress(goal);
        // The mode must be chosen before the search, since the search request carries it.
        click(modeButton);
        click(R.id.fragmet_route_edit_footer2_btn_start_route);
        AppHost.await(() -> main.getFragmentRouteResult().isAdded());
        // Extra idling after the result appears lets the route lines and markers be drawn before
        // the checks.
        AppHost.idle(1000);
    }

    /** The map area sits below topDp, heightOffDp shorter than the display, with the mode's top padding. */
    private void assertMapArea(int topDp, int heightOffDp, int paddingTopDp) {
        View area = main.getMapDispWidget().getView();
        // The map's y position in pixels must equal topDp converted to pixels, with no tolerance.
        assertEquals(CommonUtil.dpToPx(main, topDp), area.getY(), 0f);
        // The height is the display height minus heightOffDp in pixels. For example, with a 1920
        // px display, 2 px per dp and 200 dp off, the height is 1920 − 400 = 1520 px.
        assertEquals(CommonUtil.getDisplaySize(main).y - CommonUtil.dpToPx(main, heightOffDp), area.getLayoutParams().height);
        // Only the map's top padding is set, to paddingTopDp in pixels.
        assertArrayEquals(new int[]{0, CommonUtil.dpToPx(main, paddingTopDp), 0, 0}, main.getMapController().getGoogleMap().getPadding());
    }

    private List<Polyline> polylines() {
        return main.getMapController().getDispObject().getPolylines();
    }

    @Test
    public void f1f2_routeEditSearchesCarRoutesAndTheResultShowsThem() {
        LatLng goal = new LatLng(35.700, 139.820);
        longPress(goal);
        // A long press opens route edit with the current position as the start.
        assertTrue(main.getFragmentRouteEdit().isAdded());
        assertEquals(str(R.string.common_str_point_current), text(R.id.fragment_route_edit_footer_textView_start));
        // swap: the goal becomes the start; swap back
        click(R.id.fragment_route_edit_footer_btn_reoute_exchange);
        // After the swap, the former goal is the origin and the goal is unknown.
        assertEquals(goal, globals.getPointStore().getOrigin().location);
        assertEquals(str(R.string.common_str_point_unknown), text(R.id.fragment_route_edit_footer_textView_goal));
        // the same point as goal is refused
        longPress(goal);
        click(R.id.fragmet_route_edit_footer2_btn_start_route);
        assertEquals(str(R.string.error_route_same_start_goal_point), ShadowToast.getTextOfLatestToast());
        // clear start and goal: no goal is refused
        click(R.id.fragment_route_edit_footer_btn_delete_start);
        // With both start and goal cleared, the search is refused because there is no goal.
        click(R.id.fragment_route_edit_footer_btn_delete_goal);
        click(R.id.fragmet_route_edit_footer2_btn_start_route);
        assertEquals(str(R.string.error_route_not_goal_point), ShadowToast.getTextOfLatestToast());
        // Neither refused search reached the server.
        assertNull(api.lastRequest("gmapi/direction.php"));

        click(R.id.fragmet_route_edit_footer2_btn_walk);
        // The highway button turns on toll-road use, stored in the preference use_toll_road_key.
        click(R.id.fragment_route_edit_footer_btn_highway);
        assertTrue(globals.getPreferences().getBoolean("use_toll_road_key", false));
        searchRoute(goal, R.id.fragmet_route_edit_footer2_btn_car);
        assertEquals(0, globals.getGuideMode());
        FragmentRouteResult result = main.getFragmentRouteResult();
        // On the result screen, the map starts below the upper panel and is shorter by both
        // panels' heights, with a 20 dp top padding.
        assertMapArea(result.getUpperObjHeightDp(), result.getUpperObjHeightDp() + result.getLowerObjHeightDp(), 20);
        Map<String, String> req = api.lastRequest("gmapi/direction.php");
        assertEquals("driving", req.get("mode"));
        assertEquals("true", req.get("alternatives"));
        // With toll roads allowed, the request carries no avoid parameter.
        assertNull(req.get("avoid"));
        // The goal's 35.700 and 139.820 are sent as 35.7,139.82, without trailing zeros.
        assertEquals("35.7,139.82", req.get("destination"));

        List<Route> routes = globals.getPointStore().getRoutes();
        // With alternatives requested, the fixture answers three routes. Each route gets its own
        // polyline and route marker.
        assertEquals(3, routes.size());
        assertEquals(3, polylines().size());
        assertEquals(3, main.getMapController().getDispObject().getRouteMarkers().size());
        assertEquals(str(R.string.route_result_mode_car) + str(R.string.route_result_route_1),
                text(R.id.fragment_route_result_titlebar_textview));
        // route 1 runs its long leg on a toll road
        assertTrue(routes.get(0).isPaid());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_route_result_toll_image).getVisibility());
        // The summary names the road the route uses.
        assertEquals("Route 1" + str(R.string.route_result_road_using), text(R.id.fragment_route_result_route_summary));
        assertTrue(text(R.id.fragment_route_result_route_1_btn).contains(routes.get(0).getDistanceText()));
        String startName = text(R.id.fragment_route_result_startPoint_textView);
        assertEquals(routes.get(0).getFirstSectionName(), startName);
        assertEquals(routes.get(0).getSectionName(0), text(R.id.fragment_route_result_goalPoint_textView));
        // The start and goal labels come from the first section's name and section 0's name, and
        // they must differ.
        assertNotEquals(startName, text(R.id.fragment_route_result_goalPoint_textView));

        click(R.id.fragment_route_result_route_2_btn);
        // The route 2 button makes that exact route object the selected one.
        assertSame(routes.get(1), globals.getPointStore().getSelectedRoute());
        assertEquals(str(R.string.route_result_mode_car) + str(R.string.route_result_route_2),
                text(R.id.fragment_route_result_titlebar_textview));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_route_result_toll_image).getVisibility());
        float top = polylines().get(1).getZIndex();
        // The selected route's line is drawn above both of the others.
        assertTrue(polylines().get(0).getZIndex() < top && polylines().get(2).getZIndex() < top);

        // change route: back to route edit without the route lines
        click(R.id.fragment_route_result_changeRoute_btn);
        // Change route closes the result, reopens route edit and removes every route line.
        assertFalse(main.getFragmentRouteResult().isAdded());
        assertTrue(main.getFragmentRouteEdit().isAdded());
        assertTrue(polylines().isEmpty());
    }

    @Test
    public void f2_theResultTakesRouteEditOffUntilItCloses() {
        LatLng goal = new LatLng(35.700, 139.820);
        searchRoute(goal, R.id.fragmet_route_edit_footer2_btn_car);
        // Route edit is removed while the result shows.
        assertFalse(main.getFragmentRouteEdit().isAdded());
        // a long press while the result shows leaves the goal and the three routes
        longPress(new LatLng(35.690, 139.800));
        // A long press on the result screen does not move the goal or redraw the routes.
        assertEquals(goal, globals.getPointStore().getDestination().location);
        assertEquals(3, polylines().size());
        click(R.id.fragment_route_result_changeRoute_btn);
        // Route edit comes back only when the result closes.
        assertEquals(AppScreen.ROUTE_EDIT, globals.getScreenMode());
    }

    @Test
    public void f2_aStartNotChosenIsTheCarEachTime() {
        searchRoute(new LatLng(35.700, 139.820), R.id.fragmet_route_edit_footer2_btn_car);
        main.onBackPressed();
        AppHost.idle(500);
        // Back from the result leaves the start as the current position, not a fixed point.
        assertEquals(str(R.string.common_str_point_current), text(R.id.fragment_route_edit_footer_textView_start));
        // 1 km on, the next search starts where the car is then
        AppHost.feed(AppHost.fix(35.689, 139.760, 0f));
        click(R.id.fragmet_route_edit_footer2_btn_start_route);
        AppHost.await(() -> main.getFragmentRouteResult().isAdded());
        // The origin ends with the new fix's coordinates and may carry a prefix such as the
        // heading prefix seen in f5.
        assertTrue(api.lastRequest("gmapi/direction.php").get("origin").endsWith("35.689,139.76"));
    }

    @Test
    public void f2_theResultHoldsTheStartAndGoalPins() {
        searchRoute(new LatLng(35.684, 139.764), R.id.fragmet_route_edit_footer2_btn_car);
        FragmentMap.MapDispObject pins = main.getMapController().getDispObject();
        // the start pin (kept as spotMarker), then the goal pin (wayPointMarker)
        assertFalse(pins.getSpotMarker().isDraggable());
        assertFalse(pins.getWayPointMarker().isDraggable());
        click(R.id.fragment_route_result_changeRoute_btn);
        assertTrue(pins.getWayPointMarker().isDraggable());
    }

    @Test
    public void f2f3_walkRouteWithViaPointGuidesToTheGoal() {
        // Records the size of each audio buffer written. Growth of the list shows that the guide
        // voice played.
        List<Integer> sounds = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.add(data.length));
        LatLng via = new LatLng(35.682, 139.762);
        // Sets the goal first, so route edit is open when the via point is added.
        longPress(new LatLng(35.684, 139.760));
        // the map's own via-point pin (no screen in the tree adds one)
        main.getMapController().addWaypoint(new Waypoint(via, "Via", null), false);
        searchRoute(new LatLng(35.684, 139.760), R.id.fragmet_route_edit_footer2_btn_walk);
        Map<String, String> req = api.lastRequest("gmapi/direction.php");
        assertEquals("walking", req.get("mode"));
        // The via point goes to the server as the waypoints parameter.
        assertEquals("35.682,139.762", req.get("waypoints"));
        assertEquals(1, globals.getPointStore().getRoutes().size());
        // One route with two sections: start to via point, then via point to goal.
        assertEquals(2, globals.getPointStore().getRoutes().get(0).getSections().size());
        assertEquals(str(R.string.route_result_mode_walk) + str(R.string.route_result_route_1),
                text(R.id.fragment_route_result_titlebar_textview));
        // With one route, the route 2 button is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_route_result_route_2_btn).getVisibility());

        click(R.id.fragment_route_result_startGuide_btn);
        assertEquals(GuideMode.GUIDE_ON, globals.getGuideStatus());
        // Starting the guide switches the screen mode to GUIDE.
        assertEquals(AppScreen.GUIDE, globals.getScreenMode());
        FragmentGuide guide = main.getFragmentGuide();
        // a turn page and the via point on each leg, the goal last
        assertEquals(4, guide.adapter.getCount());
        assertEquals(1, polylines().size());
        assertEquals(ListScrollMode.NORMAL, main.getMapDispWidget().getState());
        // In guidance the map sits below the upper panel, is shorter only by that panel, and has a
        // 130 dp top padding.
        assertMapArea(guide.getUpperObjHeightDp(), guide.getUpperObjHeightDp(), 130);
        // along the first step (north): 111 m to its turn; the camera follows, the arrow shows
        AppHost.feed(AppHost.fix(35.6810, 139.760, 0f));
        GoogleMap gm = main.getMapController().getGoogleMap();
        assertEquals("111m", guide.distanceText.getText().toString());
        assertEquals("695m", guide.totalDistText.getText().toString());
        assertEquals(new LatLng(35.681, 139.760), gm.getCameraPosition().target);
        assertTrue(main.getMapController().getDispObject().getRouteDirection().isArrowReady());
        // Fixes along the first step keep the pager on page 0.
        assertEquals(0, guide.pager.getCurrentItem());

        // the user swipes to the next page: the map pins its point (the via point)
        guide.onPageScrollStateChanged(1);
        guide.pager.setCurrentItem(1);
        AppHost.idle(500);
        // Swiping to page 1 pins that page's point on the map, here the via point titled with the
        // waypoint label plus "1".
        assertEquals(via, main.getMapController().placeMarker.getPosition());
        assertEquals(str(R.string.common_str_point_waypoint) + "1", main.getMapController().placeMarker.getTitle());
        // The current-position button returns the map to following the car before guidance
        // resumes.
        main.getMapDispWidget().currentPosButton.performClick();
        AppHost.idle(500);

        // 135 m before the via point: the page follows the step and the guide voice speaks
        int before = sounds.size();
        // A fix facing east on the second step moves the pager to page 1.
        AppHost.feed(AppHost.fix(35.6820, 139.7605, 90f));
        assertEquals(1, guide.pager.getCurrentItem());
        assertEquals("135m", guide.distanceText.getText().toString());
        assertTrue(sounds.size() > before);
        AppHost.feed(AppHost.fix(35.6830, 139.762, 0f));
        // Passing the via point moves the pager on to page 2.
        assertEquals(2, guide.pager.getCurrentItem());
        // within 60 m of the goal: guidance ends
        AppHost.feed(AppHost.fix(35.6840, 139.7603, 270f));
        // Arrival ends guidance, returns the screen to NORMAL and removes the goal pin.
        assertEquals(GuideMode.GUIDE_OFF, globals.getGuideStatus());
        assertEquals(AppScreen.NORMAL, globals.getScreenMode());
        assertNull(main.getMapController().getDispObject().getWayPointMarker()); // the goal pin
    }

    @Test
    public void f3_aGuideFromTheLastGoalStartsAfresh() {
        searchRoute(new LatLng(35.684, 139.764), R.id.fragmet_route_edit_footer2_btn_car);
        click(R.id.fragment_route_result_startGuide_btn);
        LatLng at = null;
        // Feeds each point of the route line in turn while guidance is still on. at keeps the last
        // point fed, the one at which guidance ended.
        for (LatLng p : polylines().get(0).getPoints()) {
            if (globals.getGuideStatus() == GuideMode.GUIDE_ON) AppHost.feed(AppHost.fix((at = p).latitude, p.longitude, 0f));
        }
        assertEquals(GuideMode.GUIDE_OFF, globals.getGuideStatus());

        // back from where it arrived: the guide opens on its first page and runs on at the unmoved car
        searchRoute(START, R.id.fragmet_route_edit_footer2_btn_car);
        click(R.id.fragment_route_result_startGuide_btn);
        FragmentGuide guide = main.getFragmentGuide();
        assertEquals(0, guide.pager.getCurrentItem());
        // Before any fix reaches the new guide, the distance text is empty.
        assertEquals("", guide.distanceText.getText().toString());
        // The same arrival point no longer ends guidance, because the goal is now START.
        AppHost.feed(AppHost.fix(at.latitude, at.longitude, 0f));
        assertEquals(GuideMode.GUIDE_ON, globals.getGuideStatus());
    }

    @Test
    public void f4f6_demoDrivesTheRouteAndTheMenuStopsIt() {
        searchRoute(new LatLng(35.684, 139.764), R.id.fragmet_route_edit_footer2_btn_car);
        click(R.id.fragment_route_result_demo_start_btn);
        assertEquals(GuideMode.GUIDE_DEMO, globals.getGuideStatus());
        FragmentGuide guide = main.getFragmentGuide();
        assertEquals(View.VISIBLE, guide.speedUpButton.getVisibility());
        // Four presses reach the top speed. The button is then disabled and a toast says so.
        for (int i = 0; i < 4; i++) click(R.id.fragment_guide_demo_btn_up);
        assertFalse(guide.speedUpButton.isEnabled());
        assertEquals(str(R.string.main_demo_speed_up), ShadowToast.getTextOfLatestToast());
        // 128 km/h for a few seconds: up the first step
        for (int i = 0; i < 5; i++) {
            AppHost.sleep(1000);
            AppHost.idle(100);
        }
        LatLng here = main.getMapController().getHomeMarker().getPosition();
        // The first step runs due north. The car stays on START's longitude and moves more than
        // 0.0005° (about 55 m) north.
        assertEquals(START.longitude, here.longitude, 1e-6);
        assertTrue(here.latitude > START.latitude + 0.0005);

        // The menu opens from the main screen's menu button, and its guide-stop button ends the
        // demo.
        main.findViewById(R.id.fragment_main_layout_info_btn_menu).performClick();
        AppHost.idle(1000);
        click(R.id.fragment_menu_btn_guide_stop);
        assertEquals(GuideMode.GUIDE_OFF, globals.getGuideStatus());
        // Stopping clears the route guide info, the lines and both pins, and returns the map to
        // its normal 110 dp top padding.
        assertNull(globals.getRouteGuideInfo());
        assertEquals(AppScreen.NORMAL, globals.getScreenMode());
        assertTrue(polylines().isEmpty());
        assertNull(main.getMapController().getDispObject().getSpotMarker()); // the start and goal pins
        assertNull(main.getMapController().getDispObject().getWayPointMarker());
        assertEquals(CommonUtil.dpToPx(main, 110), main.getMapController().getGoogleMap().getPadding()[1]); // the normal map area again
    }

    @Test
    public void f5_offTheRouteReroutesAndGuidanceGoesOn() {
        searchRoute(new LatLng(35.684, 139.764), R.id.fragmet_route_edit_footer2_btn_car);
        click(R.id.fragment_route_result_startGuide_btn);
        // fixes along the route: no reroute
        AppHost.feed(AppHost.fix(35.6805, 139.760, 0f));
        AppHost.feed(AppHost.fix(35.6810, 139.760, 0f));
        // Fixes on the route send no second direction request.
        assertEquals(1, api.requests("gmapi/direction.php").size());
        // off the route, heading east: a reroute from there (kind 2, one route)
        for (int i = 0; i < 6 && api.requests("gmapi/direction.php").size() < 2; i++) {
            AppHost.feed(AppHost.fix(35.6812, 139.7610 + 0.0003 * i, 90f));
        }
        // Waits until the reroute has finished before reading the request.
        AppHost.await(() -> globals.getRerouteState() == app.direction.DirectionConditions.RerouteStep.REROUTE_NONE);
        Map<String, String> req = api.lastRequest("gmapi/direction.php");
        // A reroute asks for one route, keeps the goal, and starts from the car with its heading
        // as the prefix.
        assertEquals("false", req.get("alternatives"));
        assertEquals("35.684,139.764", req.get("destination"));
        assertTrue(req.get("origin").startsWith("heading=90:35.681"));
        // the new route replaces the old one and guidance goes on from where the car is
        assertEquals(GuideMode.GUIDE_ON, globals.getGuideStatus());
        assertEquals(1, polylines().size());
        // The new route's first point is near the car: within 0.0002° of its latitude and east of
        // 139.761.
        LatLng from = polylines().get(0).getPoints().get(0);
        assertEquals(35.6812, from.latitude, 0.0002);
        assertTrue(from.longitude > 139.761);
        // heading east, the new route sets off east (163 m, then 306 m north)
        AppHost.feed(AppHost.fix(from.latitude, from.longitude + 0.0005, 90f));
        String total = main.getFragmentGuide().totalDistText.getText().toString();
        // 163 m plus 306 m is 469 m, so the remaining total must be a three-digit figure in the
        // 400s. The text is the assertion message when the check fails.
        assertTrue(total, total.matches("4[0-9][0-9]m"));
    }

    @Test
    public void landscapeRouteResultShowsItsButtonsBesideTheMap() {
        searchRoute(new LatLng(35.684, 139.764), R.id.fragmet_route_edit_footer2_btn_car);
        host.rotate("+land");
        // In landscape the map widget has a fixed pixel width.
        int mapWidth = main.getMapDispWidget().rootView.getLayoutParams().width;
        assertTrue(mapWidth > 0);
        int[] at = new int[2];
        for (int id : new int[] {R.id.fragment_route_result_startGuide_btn, R.id.fragment_route_result_demo_start_btn}) {
            View button = main.findViewById(id);
            button.getLocationInWindow(at);
            assertTrue(button.isShown());
            // Each button starts at or right of the map's width, fully beside the map, and ends
            // within the window's height.
            assertTrue(at[0] >= mapWidth);
            assertTrue(at[1] + button.getHeight() <= main.getWindow().getDecorView().getHeight());
        }
    }

    @Test
    public void rotationDuringGuidanceKeepsTheGuidePanelBesideTheMenu() {
        searchRoute(new LatLng(35.684, 139.764), R.id.fragmet_route_edit_footer2_btn_car);
        click(R.id.fragment_route_result_startGuide_btn);
        host.rotate("+land");
        assertTrue(main.getFragmentGuide().pager.isShown());
        // the main overlay (menu button, character) ends where the guide column starts
        int[] at = new int[2];
        main.findViewById(R.id.fragment_guide_rightArea_root).getLocationInWindow(at);
        // The guide column's left edge in the window equals the main overlay's width, so the two
        // meet exactly.
        assertEquals(at[0], main.findViewById(R.id.fragment_main_root_layout).getWidth());
        host.rotate("+port");
        // Rotating back to portrait keeps the guide pager shown.
        assertTrue(main.getFragmentGuide().pager.isShown());
    }

    @Test
    public void guidePageShowsItsDistanceWithinThePage() {
        searchRoute(new LatLng(35.684, 139.764), R.id.fragmet_route_edit_footer2_btn_car);
        click(R.id.fragment_route_result_startGuide_btn);
        ViewGroup pager = main.getFragmentGuide().pager;
        // The distance cell on the first guide page.
        View distance = pager.getChildAt(0).findViewById(R.id.cell_dist);
        int[] page = new int[2];
        int[] at = new int[2];
        pager.getLocationInWindow(page);
        distance.getLocationInWindow(at);
        assertTrue(distance.getHeight() > 0);
        // The cell has height, and its bottom lies within the pager's bottom edge in window
        // coordinates.
        assertTrue(at[1] + distance.getHeight() <= page[1] + pager.getHeight());
    }
}
