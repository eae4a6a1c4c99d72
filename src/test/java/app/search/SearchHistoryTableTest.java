/*
 * Saves two searched places into the history table and checks three things: the list is newest
 * first, a place saved again moves to the top instead of gaining a second row, and deletion goes
 * by location.
 */
package app.search;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.map.Waypoint;
import jp.co.cysaren.maplusPlus.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTableTest {

    @Test
    public void keepsPlacesNewestFirstAndDeletesOne() {
        SearchHistoryTable table = new SearchHistoryTable(RuntimeEnvironment.getApplication());
        Waypoint station = new Waypoint(new LatLng(35.681, 139.767), "Tokyo Station", "Marunouchi");
        Waypoint tower = new Waypoint(new LatLng(35.658, 139.745), "Tokyo Tower", "Shibakoen");
        table.saveSearch(station);
        // The pause gives the two saves different times, which the newest-first order relies on.
        AppHost.sleep(5);
        table.saveSearch(tower);

        List<Waypoint> all = table.getAllSearches();
        assertEquals(2, all.size());
        assertEquals("Tokyo Tower", all.get(0).name);
        assertEquals(35.681, all.get(1).location.latitude, 1e-9);

        AppHost.sleep(5);
        table.saveSearch(station); // seen again: moves to the top, not doubled
        all = table.getAllSearches();
        assertEquals(2, all.size());
        assertEquals("Tokyo Station", all.get(0).name);

        // Its place differs, so this adds a third row. Removing by the tower's location then
        // deletes only the first tower row, leaving the station and this one.
        table.saveSearch(new Waypoint(new LatLng(34.0, 135.0), "Tokyo Tower", "Elsewhere")); // same name, another place
        table.removeByLocation(tower);
        all = table.getAllSearches();
        assertEquals(2, all.size());
        assertTrue(all.stream().anyMatch(w -> "Elsewhere".equals(w.address)));
    }
}
