/*
 * Checks which info pins the map shows at each zoom. Each info place has a large marker and a
 * small marker, and once the camera comes to rest the visible ones must follow fixed zoom bands.
 * shown moves the camera to a zoom, calls the idle listener the app registered, and reports the
 * visible counts as "large/small".
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cysaren.maplusPlus.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FragmentMapTest {

    @After
    public void closeApp() {
        AppHost.closeCurrent();
    }

    private static String shown(FragmentMap map, float zoom) {
        GoogleMap gm = map.getGoogleMap();
        // the user's pinch, then the map reports the camera at rest
        gm.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(gm.getCameraPosition()).zoom(zoom).build()));
        // Visibility is checked after the app's idle callback runs, as it would once a real camera
        // move ends.
        gm.getOnCameraIdleListener().onCameraIdle();
        return count(map.getDispObject().getInfoMarkers()) + "/" + count(map.getDispObject().getSubInfoMarkers());
    }

    private static int count(java.util.List<Marker> markers) {
        int n = 0;
        for (Marker m : markers) if (m.isVisible()) n++;
        return n;
    }

    @Test
    public void infoPinZoomBands() {
        FragmentMap map = AppHost.start().main.get().getMapController();
        int n = map.getDispObject().getInfoMarkers().size();
        assertTrue(n > 0);
        // Every info place has one large and one small marker, so both lists have the same size.
        assertEquals(n, map.getDispObject().getSubInfoMarkers().size());
        // large/small pins shown: none below 5, small from 5 to under 16, large from 16
        assertEquals("0/0", shown(map, 4.9f));
        assertEquals("0/" + n, shown(map, 5f));
        assertEquals("0/" + n, shown(map, 15.9f));
        assertEquals(n + "/0", shown(map, 16f));
        // Going back below 5 after reaching the large band hides both kinds again, so the bands
        // hold in both directions of zoom.
        assertEquals("0/0", shown(map, 3f));
    }
}
