/*
 * Exercises the debug tools on a started app: GPS fix logging and replay, the reroute and polyline
 * parameter dialogs, the compass heading while walking, and the logging of web API answers. Most
 * tests switch on DirectionConditions.isDebugMode, a static flag, and h2 also writes other static
 * DirectionConditions values. The fields capture those values when JUnit builds the test instance,
 * and tearDown writes them back, so the listed settings do not carry over to the next test. Each
 * test runs against a local web API server that setUp starts and tearDown stops, along with the
 * app.
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.debug.GpsLogWriter;
import app.direction.DirectionConditions;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;

/** Jobs H1–H4 (debug tools) on the app as its launcher start builds it. */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {
    /**
     * Local web API server, started before each test and stopped after it.
     */
    server.WebApiServer api;
    /**
     * Read while the test instance is built, before any test body changes the statics; tearDown
     * restores these five from the saved copies.
     */
    final int nightColor = DirectionConditions.ROUTE_COLOR_NIGHT;
    final int nightAlpha = DirectionConditions.ROUTE_ALPHA_NIGHT;
    final int minHistory = DirectionConditions.minHistoryJudgeReroute;
    final double minNearLink = DirectionConditions.minDistToNearlink;
    final boolean frequent = DirectionConditions.isFrequentReroute;

    @Before
    public void setUp() {
        // the device's shared storage, where the GPS log directory lies (fixed once per process)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(GpsLogWriter.LOG_DIR.substring(0,
                GpsLogWriter.LOG_DIR.length() - "/maplus-free/gps_log".length())));
        api = server.WebApiServer.start();
    }

    @After
    public void tearDown() {
        AppHost.closeCurrent();
        // These two are reset to off rather than to a saved value, since the tests here only ever
        // set them to true.
        DirectionConditions.isDebugMode = false;
        DirectionConditions.isAutoZoomEnabled = false;
        DirectionConditions.ROUTE_COLOR_NIGHT = nightColor;
        DirectionConditions.ROUTE_ALPHA_NIGHT = nightAlpha;
        DirectionConditions.minHistoryJudgeReroute = minHistory;
        DirectionConditions.minDistToNearlink = minNearLink;
        DirectionConditions.isFrequentReroute = frequent;
        api.stop();
    }

    /** AppHost's fix, with the altitude the GPS log records. */
    private static Location fix(double lat, double lng, float bearing) {
        Location l = AppHost.fix(lat, lng, bearing);
        // The fixed altitude shows up as "40.5" in the logged record asserted in h1.
        l.setAltitude(40.5);
        return l;
    }

    /**
     * The dialog fragment with this tag must be showing, and ids and texts must have equal length.
     * Field i gets texts[i] before OK is pressed, and the idle lets the click's effects settle.
     */
    private static void clickOk(MainActivity main, String tag, int[] ids, String[] texts) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        AlertDialog dialog = (AlertDialog) f.getDialog();
        for (int i = 0; i < ids.length; i++) ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
    }

    /** Long press a goal, search from here, start guidance on the first route. */
    private void searchAndGuide(MainActivity main, LatLng goal, boolean guide) {
        main.getMapController().getGoogleMap().getOnMapLongClickListener().onMapLongClick(goal);
        AppHost.idle(1000);
        main.findViewById(R.id.fragmet_route_edit_footer2_btn_start_route).performClick();
        // Waits up to 20 seconds until the route result screen is added and at least one route
        // polyline is drawn; this needs the search answer from the local server.
        AppHost.await(() -> main.getFragmentRouteResult().isAdded() && !main.getMapController().getDispObject().getPolylines().isEmpty(), 20_000);
        if (guide) {
            main.findViewById(R.id.fragment_route_result_startGuide_btn).performClick();
            AppHost.idle(1000);
        }
    }

    /** The log files are named by their start time. */
    private static File newestLog() {
        // Names sort in start-time order, so the last one after sorting is the newest. An empty or
        // missing directory fails here, so a log must already exist.
        File[] logs = new File(GpsLogWriter.LOG_DIR).listFiles();
        Arrays.sort(logs);
        return logs[logs.length - 1];
    }

    /** The data columns (lat … speed) of a GPS log's records. */
    private static List<String> records(File log) throws Exception {
        List<String> out = new ArrayList<>();
        List<String> lines = Files.readAllLines(log.toPath());
        // Skips the first four lines, which come before the records, and keeps columns 2 to 7 of
        // each record: six values joined with commas, as in the string asserted in h1.
        for (String line : lines.subList(4, lines.size())) {
            out.add(String.join(",", Arrays.asList(line.split(",")).subList(2, 8)));
        }
        return out;
    }

    @Test
    public void h1_aWrittenLogOfThreeFixesIsReplayedAlongTheRoute() throws Exception {
        // Debug mode is set before the start so the fixes fed below are written to a log.
        DirectionConditions.isDebugMode = true;
        AppHost first = AppHost.start();
        AppHost.feed(fix(35.680, 139.760, 10f));
        AppHost.feed(fix(35.681, 139.760, 10f));
        AppHost.feed(fix(35.682, 139.760, 10f));
        // Closing the app ends the log, so the newest file holds exactly these three records.
        first.close();
        List<String> log = records(newestLog());
        assertEquals(3, log.size());
        assertEquals("\"35.68\",\"139.76\",\"40.5\",\"10.0\",\"5.0\",\"10.0\"", log.get(0));

        // the next start reads the log; guidance on a route from the log's first place drives it
        // (with auto zoom the replay also moves the position marker)
        DirectionConditions.isAutoZoomEnabled = true;
        // The second start reads the log written above and replays it once guidance runs.
        AppHost second = AppHost.start();
        MainActivity main = second.main.get();
        Globals globals = (Globals) main.getApplication();
        AppHost.feed(fix(35.680, 139.760, 10f));
        // The first fed fix puts the current position at the log's first place; a route is then
        // searched from there to a goal further north, and guidance starts.
        searchAndGuide(main, new LatLng(35.690, 139.760), true);
        // The overlay exists while the replay runs. Waiting for it to become null waits for the
        // replay to end, after which the route info and both markers sit at the log's last fix,
        // latitude 35.682.
        assertNotNull(globals.getMapOverlay());
        AppHost.await(() -> globals.getMapOverlay() == null, 20_000);
        assertEquals(35.682, globals.getRouteInfo().getLatitude(), 1e-4);
        assertTrue(globals.getRouteInfo().getDistanceAlongRoute() > 0);
        assertEquals(35.682, main.getMapController().getHomeMarker().getPosition().latitude, 1e-4);
        assertEquals(new LatLng(35.682, 139.760), main.getMapController().positionMarker.getPosition());

        // what the replay fed to the matching was recorded again: the same three fixes
        second.close();
        List<String> replayed = records(newestLog());
        // The replayed fixes were logged again at the end of the newest file; they must match the
        // three written in the first run, column for column.
        assertEquals(log, replayed.subList(replayed.size() - 3, replayed.size()));
    }

    /** The user types on the field's keyboard. */
    private static void type(EditText field, int... keys) {
        // Each key goes in as a down event and then an up event, as a keyboard would send it, so
        // the field's input handling sees real key input.
        for (int key : keys) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void rerouteDialogIntegerFieldsTakeNoDecimalPoint() {
        DirectionConditions.isDebugMode = true;
        MainActivity main = AppHost.start().main.get();
        AppHost.idle(1000);
        // With debug mode on, the started app is expected to show the reroute parameter dialog
        // under this tag.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RerouteTestParam")).getDialog();
        EditText seconds = dialog.findViewById(R.id.mm_short_time_sec); // read with Integer.parseInt
        EditText metres = dialog.findViewById(R.id.mm_min_dist_to_nearlink); // read with Double.parseDouble
        type(seconds, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5);
        type(metres, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5);
        // The integer field drops the period key, so typing "2", "." and "5" leaves "25", while
        // the decimal field keeps "2.5".
        assertEquals("25", seconds.getText().toString());
        assertEquals("2.5", metres.getText().toString());
    }

    @Test
    public void h2_dialogValuesReachRerouteRulesAndDrawnRouteColours() {
        DirectionConditions.isDebugMode = true;
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        AppHost.idle(1000);

        // The three fields are set to 3, 45.5 and "0". OK must parse them into the static reroute
        // rules, with "0" turning the frequent-reroute flag off.
        clickOk(main, "RerouteTestParam",
                new int[] {R.id.mm_min_history_judge_reroute, R.id.mm_min_dist_to_nearlink, R.id.is_frequent_reroute},
                new String[] {"3", "45.5", "0"});
        assertEquals(3, DirectionConditions.minHistoryJudgeReroute);
        assertEquals(45.5, DirectionConditions.minDistToNearlink, 1e-9);
        assertFalse(DirectionConditions.isFrequentReroute);

        // Colour "FF8000" and alpha "40" are hex digits that combine into the ARGB value
        // 0x40FF8000 checked at the end.
        clickOk(main, "PolylineSetting",
                new int[] {R.id.nightPolylineColor, R.id.trafficJamTransParent}, new String[] {"FF8000", "40"});
        // the user chooses the night map with traffic in the settings
        SettingsFragment settings = AccountJobsTest.openSettings(main);
        settings.findPreference("use_trafficJam").performClick();
        ListPreference color = settings.findPreference("map_color");
        // The value is set only if the preference's change listener accepts it, as it would be for
        // a real selection.
        if (color.callChangeListener("night_fix")) color.setValue("night_fix");
        // Back leaves the settings screen for the map before the route is searched.
        main.onBackPressed();
        AppHost.idle(500);
        AppHost.feed(fix(35.680, 139.760, 10f));
        searchAndGuide(main, new LatLng(35.690, 139.760), true);
        GoogleMap gm = main.getMapController().getGoogleMap();
        // The same colour scheme value that b1 in the map tests expects for night.
        assertEquals(1, gm.getMapColorScheme());
        // the guided route over traffic on the night map: the dialog's alpha and colour
        assertEquals(0x40FF8000, main.getMapController().getDispObject().getPolylines().get(0).getColor());
    }

    @Test
    public void h3_compassHeadingTurnsTheWalkingHeading() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensors are registered with the sensor manager before the start, so both
        // sensors exist when the app looks them up.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Shadows.shadowOf(sm).addSensor(accel);
        Shadows.shadowOf(sm).addSensor(magnet);
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();

        // walking, chosen on the route edit screen
        main.getMapController().getGoogleMap().getOnMapLongClickListener().onMapLongClick(new LatLng(35.70, 139.70));
        AppHost.idle(1000);
        // Choosing walk and then going back returns to the map with walking chosen.
        main.findViewById(R.id.fragmet_route_edit_footer2_btn_walk).performClick();
        main.onBackPressed();
        AppHost.idle(1000);

        // the device lies flat, its top towards the east
        for (int i = 0; i < 4; i++) {
            // Each pass sends a gravity reading along z, meaning the device lies flat, followed by
            // a magnetic field reading; four pairs are sent.
            Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0f, 0f, 9.81f}).build());
            Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[] {-30f, 0f, -40f}).build());
        }
        // The fed fix triggers the update of the position marker.
        AppHost.feed(fix(35.680, 139.760, 10f));
        // The fix carries bearing 10, yet the marker must be at 90 within 0.5, so the walking
        // heading comes from the sensors and not from the fix.
        assertEquals(90f, main.getMapController().getHomeMarker().getRotation(), 0.5f);
    }

    @Test
    public void h4_webApiAnswersAreLoggedAsHexDump() {
        DirectionConditions.isDebugMode = true;
        AppHost.start();
        List<String> dump = new ArrayList<>();
        // ShadowLog holds what was logged under this tag during the start; only messages that
        // begin with the response prefix are collected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WEB API")) {
            if (item.msg.startsWith("response << \"")) dump.add(item.msg);
        }
        // The collected list is the failure message, so a failing run shows every response line.
        assertTrue(dump.toString(), dump.stream().anyMatch(m -> m.contains("\"result\"")));
        // the user menu's Japanese text: its bytes are escaped
        assertTrue(dump.toString(), dump.stream().anyMatch(m -> m.contains("[0xe")));
    }
}
