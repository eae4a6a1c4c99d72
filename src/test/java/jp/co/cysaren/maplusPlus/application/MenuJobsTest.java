/*
 * Robolectric tests that start the app through AppHost against a fake WebApiServer that each test
 * starts for itself, then check sign-up, the menu lists the server fills in, push messages, menu
 * navigation and the back order, losing the account link, the version toast, the review prompt and
 * server errors. The static helpers share one order of calls: started() or startLoggedIn() first,
 * then back to close the day's notice, then openMenu() and click(). DirectionConditions and
 * FirebaseAuth are process-wide, so setUp gives them known values and tearDown resets them. Tests
 * that stop the server set api to null.
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.direction.DirectionConditions;
import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.ViewScreen;
import app.fragments.NotificationFragment;
import app.search.UserInfo;
import app.ui.AlertDialogFragment;
import app.ui.BaseWebFragment;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.fcm.FCMListenerService;

/** Jobs D1–D4 and D6 (server, account, menu) on the app as its launcher start builds it. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * The fake server for this test. It is set to null once a test stops it, so that tearDown does
     * not stop it a second time.
     */
    server.WebApiServer api;

    @Before
    public void setUp() {
        // Both conditions get values that differ from the server's answer (true and 12), so d1 can
        // see the login overwrite them.
        DirectionConditions.directionApiHeadingEnable = false; // the server's conditions not yet read
        DirectionConditions.minHistoryJudgeReroute = 10;
        // The server must be running before any AppHost.start(), because the start registers the
        // user and asks for the menu at once.
        api = server.WebApiServer.start();
    }

    @After
    public void tearDown() {
        // Closes the app the test left open so that the next test's start builds a fresh one.
        AppHost.closeCurrent();
        if (api != null) {
            api.stop();
        }
        // The flag is a static field. signInAndLink turns it on, and without this reset it would
        // stay on for later tests.
        DirectionConditions.isAutoStartEnabled = false;
        // FirebaseAuth is a singleton, so a sign-in made by one test would otherwise still be
        // there in the next.
        FirebaseAuth.getInstance().signOut();
    }

    /** Starts the app (closing the one left open); on a first start the user passes the tutorial. */
    static MainActivity started() {
        MainActivity main = AppHost.start().main.get();
        // The tutorial shows only on a first start. A second start within the same test goes
        // straight to the main screen.
        if (main.getFragmentTutorial().isAdded()) {
            AccountJobsTest.passTutorial(main);
        }
        return main;
    }

    static MainActivity startLoggedIn() {
        MainActivity main = started();
        // Login finishes asynchronously against the server, so the user id and the server's lists
        // are only there after this wait.
        AppHost.await(main::isLoggedIn);
        return main;
    }

    static FragmentMenu openMenu(MainActivity main) {
        main.findViewById(R.id.fragment_main_layout_info_btn_menu).performClick();
        // Gives the menu 500 ms to slide in, so that the assertion and later clicks find it shown.
        AppHost.idle(500);
        assertTrue(main.getMenuFragment().isMenuShown());
        return main.getMenuFragment();
    }

    static void click(FragmentMenu menu, int id) {
        // Looks the button up in the menu's own view tree, then idles so the screen the click
        // opens is added before the caller checks it.
        menu.rootView.findViewById(id).performClick();
        AppHost.idle(500);
    }

    static String loadedUrl(BaseWebFragment page) {
        // Reads the URL that Robolectric's WebView shadow recorded as the last one loaded into the
        // page.
        return Shadows.shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void d1_firstStartRegistersAndTheMenuShowsTheServersLists() {
        MainActivity main = startLoggedIn();
        int uid = main.globals.getPlaceSearch().getUserId();
        // Exactly one sign-up request, sent by the first start.
        assertEquals(1, api.requests("account/user_regist.php").size());
        assertNotNull(api.user(uid));
        // The menu request carries the uid the server handed out at sign-up.
        assertEquals(String.valueOf(uid), api.lastRequest("account/user_menu2.php").get("uid"));
        assertTrue(DirectionConditions.directionApiHeadingEnable); // the server's direction_api_cond
        assertEquals(12, DirectionConditions.minHistoryJudgeReroute); // and its mm_cond

        FragmentMenu menu = openMenu(main);
        // The banner, notice and ranking values all come from the fake server's canned menu
        // answer.
        assertEquals(2, menu.bannerPager.getAdapter().getCount());
        assertEquals("2024/05/01", menu.infoDateText.getText().toString());
        assertEquals("新しいキャラクターが登場しました", menu.infoTitleText.getText().toString());
        // The long literal is narrowed to int because getCurrentTextColor returns an int.
        assertEquals((int) 4291572480L, menu.infoTitleText.getCurrentTextColor());
        assertEquals(3, menu.rankingList.getAdapter().getCount());
        // A fresh user starts with zero mileage.
        assertEquals("0", menu.mileageText.getText().toString());
    }

    @Test
    public void d1_secondStartKeepsTheUserId() {
        int uid = startLoggedIn().globals.getPlaceSearch().getUserId();

        // The second start reads the stored user id instead of signing up again. So sign-up is
        // counted once while the menu request is counted twice.
        MainActivity second = startLoggedIn();
        assertEquals(uid, second.globals.getPlaceSearch().getUserId());
        assertEquals(1, api.requests("account/user_regist.php").size());
        assertEquals(2, api.requests("account/user_menu2.php").size());
        assertEquals(String.valueOf(uid), api.lastRequest("account/user_menu2.php").get("uid"));
        assertEquals(3, api.users().size());
    }

    @Test
    public void d2_pushTokenReachesTheServerAndAPushMessagePostsANotification() {
        MainActivity main = startLoggedIn();
        int uid = main.globals.getPlaceSearch().getUserId();
        // The test reads the token synchronously from the task's result and compares it with what
        // the app stored and sent.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Waits until the token has reached both the server's user record and the preference
        // "gcm_reg_id".
        AppHost.await(() -> token.equals(api.user(uid).pushCode) && token.equals(main.globals.getPreferences().getString("gcm_reg_id", null)));

        Bundle data = new Bundle();
        data.putString("gcm.n.title", "セール");
        data.putString("gcm.n.body", "新しいキャラクター");
        // The service is built through Robolectric and called directly, as FCM would call it. The
        // gcm.n.* keys are the ones RemoteMessage reads its notification title and body from.
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted. The test expects this message to be the only source.
        Notification posted = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("pushChannel", posted.getChannelId());
        assertNotNull(nm.getNotificationChannel("pushChannel"));
        assertEquals("セール", Shadows.shadowOf(posted).getContentTitle().toString());
        assertEquals("新しいキャラクター", Shadows.shadowOf(posted).getContentText().toString());
        // Tapping the notification opens SplashActivity through its pending intent.
        Intent opens = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void d3_menuButtonsOpenTheirScreensAndBackClosesThemInOrder() {
        MainActivity main = startLoggedIn();
        main.onBackPressed(); // closes the day's notice
        AppHost.idle(500);
        FragmentMenu menu = openMenu(main);

        // Each screen opened from the menu is closed by one back press, and the menu stays shown
        // underneath.
        click(menu, R.id.fragment_menu_btn_info);
        assertTrue(main.getNewsFragment().isAdded());
        main.onBackPressed();
        AppHost.idle(500);
        assertFalse(main.getNewsFragment().isAdded());
        assertTrue(menu.isMenuShown());

        click(menu, R.id.fragment_menu_btn_setting);
        assertTrue(menu.getSettingsFragment().isAdded());
        main.onBackPressed();
        AppHost.idle(500);
        assertFalse(menu.getSettingsFragment().isAdded());

        click(menu, R.id.fragment_menu_btn_spot_regist);
        assertTrue(main.getSearchSpotFragment().isAdded());
        // The spot search records that it was opened from the menu.
        assertEquals(SearchSpotFragment.SearchOrigin.FROM_MENU, main.getSearchSpotFragment().origin);
        main.onBackPressed();
        AppHost.idle(500);

        click(menu, R.id.fragment_menu_btn_twitter);
        // This button opens a browser intent instead of a fragment.
        Intent browser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://twitter.com/example_account", browser.getDataString());

        // Clicks the second ranking row (position 1), which should open the shop detail for that
        // row's item, skin0002.
        menu.rankingList.performItemClick(null, 1, 1);
        // The shop detail comes up asynchronously, so the test waits for it instead of idling a
        // fixed time.
        AppHost.await(() -> main.getShopFragment().getShopDetailFragment().isAdded());
        assertEquals("skin0002", main.getShopFragment().getShopDetailFragment().item.pid);
        main.onBackPressed();
        AppHost.idle(500);

        click(menu, R.id.fragment_menu_btn_charachange);
        AppHost.await(() -> main.getShopFragment().isAdded());
        main.onBackPressed();
        AppHost.idle(500);

        // with every screen closed, back slides the menu out
        assertFalse(main.getShopFragment().isAdded());
        main.onBackPressed();
        // Idles longer than for the screens, 1000 ms, so the slide-out can finish.
        AppHost.idle(1000);
        assertFalse(menu.isMenuShown());
    }

    @Test
    public void d3_landscapeMenuLiesInTheWindowAndTakesTaps() {
        // Starts through AppHost directly to keep the host for rotate(). passTutorial is called
        // without the check that started() makes, as the test's first start shows the tutorial.
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        AccountJobsTest.passTutorial(main);
        AppHost.await(main::isLoggedIn);
        main.onBackPressed(); // closes the day's notice
        // Rotates the running activity to the landscape resource qualifier.
        host.rotate("+land");
        AppHost.tap(main.findViewById(R.id.fragment_main_layout_info_btn_menu));
        FragmentMenu menu = main.getMenuFragment();
        assertTrue(menu.isMenuShown());

        View window = main.getWindow().getDecorView();
        int[] at = new int[2];
        // Every menu part must lie wholly inside the window. For example, a button at y=1000 that
        // is 100 px high fails in a 1080 px tall window, because 1100 > 1080.
        for (View part : new View[] {menu.characterChangeButton, menu.spotRegistButton, menu.twitterButton,
                menu.infoButton, menu.settingButton, menu.guideStopButton, menu.routeMapButton, menu.demoButton,
                menu.setting2Button, menu.bannerFrame, menu.informationFrame, menu.rankingList}) {
            part.getLocationInWindow(at);
            assertTrue(at[1] >= 0 && at[1] + part.getHeight() <= window.getHeight());
            assertTrue(at[0] >= 0 && at[0] + part.getWidth() <= window.getWidth());
        }
        // Checks that a tap still reaches a button after the rotation.
        AppHost.tap(menu.settingButton);
        assertTrue(menu.getSettingsFragment().isAdded());
    }

    @Test
    public void d3_aRemadeMainScreenKeepsItsUserAndItsBannerPages() throws Throwable {
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        AccountJobsTest.passTutorial(main);
        AppHost.await(main::isLoggedIn);
        main.onBackPressed(); // closes the day's notice
        openMenu(main);
        UserInfo first = main.globals.getPlaceSearch();
        // Raises the user's points on the server only after the first screen has read its mileage.
        // The value 500 can then only reach the app through a new server read.
        api.user(first.getUserId()).point = 500;

        host.main.recreate(); // as when the system's dark theme is turned on
        MainActivity again = host.main.get();
        // The remade screen reads the user again and picks up the 500 points.
        AppHost.await(() -> again.globals.getPlaceSearch().getMilage() == 500);
        // finalize() is called by hand in place of the garbage collector. A new UserInfo over the
        // same globals must still read 500 afterwards.
        first.finalize(); // the first screen's user is collected
        assertEquals(500, new UserInfo(main.globals).getMilage());

        // the pager's pages, made again by the system, still show and open their banners
        View page = again.getMenuFragment().bannerPager.getChildAt(0);
        // The first page is an ImageView whose banner image has been set.
        assertNotNull(((ImageView) page).getDrawable());
        page.performClick();
        // Clicking the page opens the first banner's URL in a browser intent.
        assertEquals(again.globals.getRouteGuide().getBanners().get(0).getUrl(),
                Shadows.shadowOf(again).getNextStartedActivity().getDataString());
    }

    /** The device is at Tokyo station; a long press sets a goal; the route result's button starts. */
    static void searchAndStart(MainActivity main, int startButton) {
        // The fix is at START with heading 0. Bearing and speed are then removed.
        Location l = AppHost.fix(35.680, 139.760, 0f);
        l.removeBearing(); // this fix has no bearing and no speed
        l.removeSpeed();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Feeds the fix through the LocationManager shadow, so it reaches the app as a system
        // location update.
        Shadows.shadowOf(lm).simulateLocation(l);
        AppHost.idle(1000);
        // Calls the map's long-press listener directly. The goal is 0.01° north of the device,
        // about 1.1 km.
        main.getMapController().getGoogleMap().getOnMapLongClickListener().onMapLongClick(new LatLng(35.690, 139.760));
        AppHost.idle(1000);
        // The search button on route edit. The result screen comes up asynchronously, so the test
        // waits for it before pressing startButton.
        main.findViewById(R.id.fragmet_route_edit_footer2_btn_start_route).performClick();
        AppHost.await(() -> main.getFragmentRouteResult().isAdded());
        main.findViewById(startButton).performClick();
        AppHost.idle(1000);
    }

    @Test
    public void d3_guidanceMenuTogglesPanoramaAndStopsDemoAndGuide() {
        MainActivity main = startLoggedIn();
        main.onBackPressed(); // closes the day's notice
        Globals globals = main.globals;
        searchAndStart(main, R.id.fragment_route_result_startGuide_btn);
        // The car is at START and has not moved, yet guidance is on.
        assertEquals(GuideMode.GUIDE_ON, globals.getGuideStatus());

        FragmentMenu menu = openMenu(main);
        assertEquals(View.VISIBLE, menu.guideButtonArea.getVisibility());
        // The route-map button toggles the panorama mode: the first click turns it on and closes
        // the menu, the second turns it off.
        click(menu, R.id.fragment_menu_btn_route_map);
        assertEquals(ViewScreen.GUIDE_PANORAMA, main.getMapController().getMapModeValue());
        assertFalse(menu.isMenuShown());
        openMenu(main);
        click(menu, R.id.fragment_menu_btn_route_map);
        assertNotEquals(ViewScreen.GUIDE_PANORAMA, main.getMapController().getMapModeValue());

        openMenu(main);
        // The demo button toggles as well. From the demo, the second click leads to GUIDE_OFF, not
        // back to guidance.
        click(menu, R.id.fragment_menu_btn_demo);
        assertEquals(GuideMode.GUIDE_DEMO, globals.getGuideStatus());
        openMenu(main);
        click(menu, R.id.fragment_menu_btn_demo);
        assertEquals(GuideMode.GUIDE_OFF, globals.getGuideStatus());

        // Guidance has ended, so a new search is needed before guide-stop can be tested.
        searchAndStart(main, R.id.fragment_route_result_startGuide_btn);
        openMenu(main);
        click(menu, R.id.fragment_menu_btn_guide_stop);
        assertEquals(GuideMode.GUIDE_OFF, globals.getGuideStatus());
        // Guide-stop also closes the menu.
        assertFalse(menu.isMenuShown());
    }

    /** The user signs in on the hand-over screen and links the account to this user; returns the user id. */
    private int signInAndLink() {
        DirectionConditions.isAutoStartEnabled = true; // the debug flag that shows the account sign-in
        MainActivity main = startLoggedIn();
        int uid = main.globals.getPlaceSearch().getUserId();
        // The "hand_over" preference opens the hand-over screen, where the sign-in appears.
        AccountJobsTest.openSettings(main).findPreference("hand_over").performClick();
        AppHost.idle(500);
        // Signs in with the google.com provider in the information fragment's sign-in.
        AccountJobsTest.signIn(main, main.getMenuFragment().getInformationFragment(), "google.com", "user@example.com");
        String ownUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String linkTitle = main.getString(R.string.takeover_dialog_new_title);
        // The link dialog is found by its title. The test waits for it because it appears only
        // after the sign-in completes.
        AppHost.await(() -> AccountJobsTest.showing(linkTitle) != null);
        AccountJobsTest.showing(linkTitle).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's fuid for this user is set to the Firebase uid once the link is confirmed.
        AppHost.await(() -> ownUid.equals(api.user(uid).fuid));
        return uid;
    }

    @Test
    public void d4_aChangedAccountIdSignsOut() {
        int uid = signInAndLink();
        // the next start's menu keeps the sign-in
        openMenu(startLoggedIn());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // another account took the user over: the next menu signs this device out
        api.user(uid).fuid = "account-other";
        MainActivity later = startLoggedIn();
        openMenu(later);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out also leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void d4_theMenuKeepsTheSignInWhileTheServerHasNotAnswered() {
        signInAndLink();
        api.stop(); // no network: the server's account id stays unknown
        // Cleared so tearDown skips stopping the server again.
        api = null;
        // started() is used instead of startLoggedIn(), because login cannot finish without the
        // server.
        openMenu(started());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void d1_aNewerVersionIsNamedInTheToast() {
        // The server reports 1.7 as the latest version, and the toast names it.
        api.setLatestVersion("1.7");
        startLoggedIn();
        assertEquals("新しいバージョン 1.7 が利用できます", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void d1_aTenthMinorVersionIsNewerThanANinth() {
        Context app = RuntimeEnvironment.getApplication();
        // With 1.9 installed and 1.10 reported, the check must compare 10 > 9 as numbers. As
        // strings, "1.10" sorts before "1.9" and no toast would show.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        api.setLatestVersion("1.10");
        startLoggedIn();
        assertEquals("新しいバージョン 1.10 が利用できます", ShadowToast.getTextOfLatestToast());
    }

    /** The day's notice on a logged-in start, its OK tapped: the review prompt it opens. */
    private static android.app.AlertDialog reviewPrompt(MainActivity main) {
        // OK on the day's notice opens the review prompt. The prompt is an AlertDialogFragment
        // tagged with the please_review_title string.
        main.getFragmentNotification().rootView.findViewById(R.id.fragment_notification_btn_ok).performClick();
        AppHost.idle(500);
        return (android.app.AlertDialog) ((AlertDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.please_review_title))).getDialog();
    }

    @Test
    public void d6_theReviewAnswerIsKeptForTheNextStart() {
        // The positive answer is saved, and the next start sends is_reviewed=1 with the menu
        // request.
        reviewPrompt(startLoggedIn()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        startLoggedIn();
        assertEquals("1", api.lastRequest("account/user_menu2.php").get("is_reviewed"));
    }

    @Test
    public void d6_backOnTheReviewPromptClosesTheNotice() {
        MainActivity main = startLoggedIn();
        // cancel() stands for back on the dialog. Back there must also remove the notice behind
        // it.
        reviewPrompt(main).cancel();
        AppHost.idle(500);
        assertFalse(main.getFragmentNotification().isAdded());
    }

    @Test
    public void d6_notificationInfoAndMileagePagesAndShopLinks() {
        MainActivity main = startLoggedIn();
        String infoUrl = main.globals.getPlaceSearch().getNote();
        // The user's note URL is the server's files base plus info/notice.html.
        assertEquals(api.filesUrl() + "info/notice.html", infoUrl);

        // the day's notice pops up; its OK asks for a review, "No" keeps it from asking again
        NotificationFragment notice = main.getFragmentNotification();
        assertTrue(notice.isAdded());
        // The notice page loads the note URL as it is, with no query.
        assertEquals(infoUrl, loadedUrl(notice));
        android.app.AlertDialog review = reviewPrompt(main);
        assertNotNull(review);
        review.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle(500);
        // The neutral button sets the review flag to 1 and closes the notice.
        assertEquals(1, main.globals.getPlaceSearch().isReview());
        assertFalse(notice.isAdded());

        FragmentMenu menu = openMenu(main);
        click(menu, R.id.fragment_menu_btn_info);
        int uid = main.globals.getPlaceSearch().getUserId();
        // The news page loads the same URL with uid, os=0 and appver added. For uid 7 that is
        // notice.html?uid=7&os=0&appver= followed by the device name.
        assertEquals(infoUrl + "?uid=" + uid + "&os=0&appver=" + main.globals.getDeviceName(), loadedUrl(main.getNewsFragment()));
        main.onBackPressed();
        AppHost.idle(500);

        // Tapping the mileage text opens the mileage page, which is served from the API base
        // rather than the files base.
        click(menu, R.id.fragment_menu_mileage_textView_mileage);
        BaseWebFragment mileage = main.getMileageFragment();
        assertEquals(api.baseUrl() + "mileage/mileage_android.php", loadedUrl(mileage));

        // the page's applink: the host's WebView hands the tapped link to the app's client
        WebView web = mileage.webView;
        // An applink URL is taken over by the app's client, which returns true. The part after the
        // last colon, skin0001, names the shop item to open.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "applink:shopDetail:skin0001"));
        AppHost.await(() -> main.getShopFragment().getShopDetailFragment().isAdded());
        assertEquals("skin0001", main.getShopFragment().getShopDetailFragment().item.pid);
        // An ordinary page URL returns false, so the WebView loads it itself.
        assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, api.filesUrl() + "info/news1.html"));
    }

    @Test
    public void serverErrorAnswersShowTheirMessageAndAnUnreachableServerCountsTheLoginError() {
        // The next sign-up answers result 1 with a message. The app shows the message in a toast
        // and keeps user id 0.
        api.failNext("account/user_regist.php", 1, "ただいまメンテナンス中です");
        MainActivity first = started();
        AppHost.await(() -> "ただいまメンテナンス中です".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, first.globals.getPlaceSearch().getUserId());

        // an old app: the menu answers result 3 and the app asks for the update
        api.failNext("account/user_menu2.php", 3, "update");
        MainActivity second = started();
        // The update dialog appears asynchronously, so the test waits until the latest dialog is
        // showing.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog update = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(second.isLoggedIn());
        // it offers the store page and stays up, back or not
        update.onBackPressed();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.cysaren.maplusPlus",
                Shadows.shadowOf(second).getNextStartedActivity().getDataString());
        assertTrue(update.isShowing());

        api.stop();
        api = null;
        // With the server gone, the next start fails to reach it, and the error count rises by
        // exactly one from this value.
        int errors = second.globals.getErrorCount();
        MainActivity third = started();
        AppHost.await(() -> third.globals.getErrorCount() == errors + 1);
        assertFalse(third.isLoggedIn());
    }
}
