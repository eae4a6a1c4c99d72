/*
 * Checks that UrlSchemeManager keeps a navigateTo link parsed from a maplus-plus-app URI. On
 * arrival it starts the caller's arrival_destination URI once, either at the POI's name or within
 * maplusReturnRange metres of its point. The manager is a singleton, so tearDown clears its
 * navigate flag and parameter and closes the app, which keeps one test's link out of the next.
 */
package urlscheme;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.application.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeManagerTest {

    @After
    public void tearDown() {
        UrlSchemeManager.getInstance().setNavigateToScheme(false);
        UrlSchemeManager.getInstance().setNavigateToParam(null);
        AppHost.closeCurrent();
    }

    @Test
    public void arrivalReturnsAtThePoiOrWithinItsRangeOnce() {
        MainActivity main = AppHost.start().main.get();
        UrlSchemeManager manager = UrlSchemeManager.getInstance();
        String json = "{\"poiId\":\"P1\",\"poiName\":\"Spot\",\"lat\":35.0,\"lng\":135.0,"
                + "\"schemeName\":\"caller\",\"hostName\":\"h\",\"maplusReturnRange\":100}";
        manager.handleUri(Uri.parse("maplus-plus-app://h/navigateTo?json=" + Uri.encode(json)));
        // Drops activities started so far, so getNextStartedActivity below can only return the
        // arrival intent.
        Shadows.shadowOf(main).clearNextStartedActivities();

        // another name 550 m away: not arrived, the link is kept
        assertFalse(manager.executeArrivalDestinationIntent("Other", new LatLng(35.005, 135.0)));
        assertNotNull(manager.getNavigateToParam());
        // another name 55 m away: within the range
        assertTrue(manager.executeArrivalDestinationIntent("Other", new LatLng(35.0005, 135.0)));
        Intent back = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("caller://h/arrival_destination?poiId=P1", back.getDataString());
        // used once
        assertFalse(manager.executeArrivalDestinationIntent("Spot", new LatLng(35.0, 135.0)));
        // Even a match by name at the exact point starts no second activity once the link has been
        // used.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aLinkWithoutItsPoiNameIsNotKept() {
        UrlSchemeManager manager = UrlSchemeManager.getInstance();
        // This JSON has no poiName and no maplusReturnRange, and no app is started.
        String json = "{\"poiId\":\"P1\",\"lat\":35.0,\"lng\":135.0,\"schemeName\":\"caller\",\"hostName\":\"h\"}";
        manager.handleUri(Uri.parse("maplus-plus-app://h/navigateTo?json=" + Uri.encode(json)));
        // With no poiName the link is dropped, so nothing is pending and arriving at any place
        // returns false.
        assertFalse(manager.hasPendingScheme());
        assertFalse(manager.executeArrivalDestinationIntent("Spot", new LatLng(35.0, 135.0)));
    }
}
