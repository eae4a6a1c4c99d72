package jp.co.cysaren.maplusPlus;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.search.BaseTable;
import app.util.CommonUtil;
import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.application.MainActivity;
import jp.co.cysaren.maplusPlus.application.SplashActivity;
import jp.co.cysaren.maplusPlus.location.LocationUpdatesService;

/**
 * Does the host's part of a start, as a device would: launches SplashActivity from the launcher
 * intent, gives it window focus, answers the notification permission prompt, lets the data
 * extraction run, and starts the activity the splash asks for. Its download service completes the
 * downloads the app queues (completeDownload).
 */
public final class AppHost {
    public ActivityController<SplashActivity> splash;
    public ActivityController<MainActivity> main;
    /** The app the last start left open: the next start in the same test, or closeCurrent(), closes it. */
    private static AppHost current;
    private Application app;

    public static AppHost start() {
        AppHost host = new AppHost();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return host;
    }

    public void launch(Intent intent) {
        app = RuntimeEnvironment.getApplication();
        if (current != null && current.app == app) {
            current.close();
        }
        current = this;
        if (!firebaseStarted(app)) { // the process start creates the manifest's init provider
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        }
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads"); // the device's download service
        // a new process: no first-route flag, user, paths or database handle of an earlier test's files
        SplashActivity.firstRouteDone = false;
        ((Globals) app).setPlaceSearch(null);
        CommonUtil.dataPath = null;
        CommonUtil.skinDataRoot = null;
        if (BaseTable.database != null) {
            BaseTable.database.close();
            BaseTable.database = null;
        }
        intent.setClass(app, SplashActivity.class);
        splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        splash.get().onWindowFocusChanged(true);
        String[] asked = Shadows.shadowOf(splash.get()).getLastRequestedPermission() == null ? null
                : Shadows.shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            Shadows.shadowOf(app).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(
                    Shadows.shadowOf(splash.get()).getLastRequestedPermission().requestCode, asked, granted);
        }
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // the splash finishes itself when it opens the main screen
        for (int i = 0; i < 100 && !splash.get().isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (!splash.get().isFinishing()) sleep(50);
        }
        Intent next = null;
        for (Intent started; (started = Shadows.shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            next = started;
        }
        if (next == null) throw new AssertionError("the splash screen did not open the main screen");
        bindLocationService(app);
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(1000);
    }

    private static boolean firebaseStarted(Application app) {
        return !FirebaseApp.getApps(app).isEmpty();
    }

    /** For a test's @After: closes the app the last start left open, so its threads stop with the test. */
    public static void closeCurrent() {
        if (current != null && current.app == RuntimeEnvironment.getApplication()) {
            current.close();
        }
        current = null;
    }

    /** Closes the screens this start opened (their worker threads stop with them). */
    public void close() {
        if (main != null && !main.get().isDestroyed()) {
            Lifecycle.State state = main.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) main.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) main.stop();
            main.destroy();
        }
        if (splash != null && !splash.get().isDestroyed()) {
            splash.destroy();
        }
        if (current == this) {
            current = null;
        }
    }

    /** The device turns to "+land" or "+port"; the main screen handles the change itself (manifest configChanges). */
    public void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        main.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(1000);
    }

    /** The system's part of bindService: creates the service and hands its binder to the caller. */
    public static LocationUpdatesService bindLocationService(Application app) {
        ServiceController<LocationUpdatesService> service = Robolectric.buildService(LocationUpdatesService.class).create();
        Intent bind = new Intent(app, LocationUpdatesService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LocationUpdatesService.class), service.get().onBind(bind));
        return service.get();
    }

    /** The device's download service serves a finished download to DownloadManager.openDownloadedFile (content://downloads/…/id). */
    public static class DownloadsProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            DownloadManager.Request request = downloads().getRequest(ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(new File(Shadows.shadowOf(request).getDestination().getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static ShadowDownloadManager downloads() {
        return Shadows.shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The download the app queued last that is not finished yet, or null. */
    private static ShadowDownloadManager.ShadowRequest queued() {
        for (long id = downloads().getRequestCount() - 1; id >= 0; id--) {
            ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads().getRequest(id));
            if (request.getStatus() != DownloadManager.STATUS_SUCCESSFUL) return request;
        }
        return null;
    }

    /** The device's download service waits for the app to queue a download, fetches it into its destination, marks it successful and announces it. */
    public static void completeDownload() throws IOException {
        await(() -> queued() != null);
        ShadowDownloadManager.ShadowRequest request = queued();
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
    }

    /** The user's finger taps the window at the middle of the view's place: whatever lies on top there takes it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /** Runs the main looper for the given time, as the device's clock would. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A GPS fix as the device reports it: accuracy 5 m, speed 10 m/s, taken now. */
    public static Location fix(double lat, double lng, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setBearing(bearing);
        l.setAccuracy(5f);
        l.setSpeed(10f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The device reports a fix; the wall clock moves past the app's 500 ms throttle. */
    public static void feed(Location l) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).simulateLocation(l);
        idle(1000);
        sleep(600);
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive; asserts that it does. */
    public static void await(BooleanSupplier condition) {
        await(condition, 10_000);
    }

    /** As await(condition), with millis of main-looper time (and half that of wall clock) to spare. */
    public static void await(BooleanSupplier condition, long millis) {
        runUntil(condition, millis, 100);
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the device's time pass (the app's worker threads and the main looper) until done says so, or millis have passed. */
    public static void waitFor(BooleanSupplier done, long millis) {
        runUntil(done, millis, 50);
    }

    /** Steps of 50 ms of wall clock, then step ms of the main looper, until done holds or the looper has run millis. */
    private static void runUntil(BooleanSupplier done, long millis, long step) {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += step) {
            sleep(50);
            idle(step);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
