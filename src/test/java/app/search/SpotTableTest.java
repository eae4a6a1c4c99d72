/*
 * Checks the saved-spot table: it lists newest first, its duplicate test goes by name and
 * location, and it deletes only an exact match of name, location and address.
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
public class SpotTableTest {

    @Test
    public void keepsSpotsNewestFirstFindsThemByNameAndPlaceAndDeletesOne() {
        // a new process: the app opens its database afresh
        if (BaseTable.database != null) BaseTable.database.close();
        BaseTable.database = null;
        SpotTable table = new SpotTable(RuntimeEnvironment.getApplication());
        Waypoint station = new Waypoint(new LatLng(35.681, 139.767), "Station", "Marunouchi");
        Waypoint tower = new Waypoint(new LatLng(35.658, 139.745), "Tower", "Shibakoen");
        // An empty table gives null from getAllSpots, not an empty list.
        assertNull(table.getAllSpots());
        table.appendSpot(station);
        // The pause gives the two rows different times for the newest-first order.
        AppHost.sleep(5);
        table.appendSpot(tower);

        List<Waypoint> all = table.getAllSpots();
        assertEquals(2, all.size());
        assertEquals("Tower", all.get(0).name);
        assertEquals(35.681, all.get(1).location.latitude, 1e-9);

        // the duplicate check goes by name and place, not by address
        assertTrue(table.exists(new Waypoint(station.location, "Station", "elsewhere")));
        assertFalse(table.exists(new Waypoint(station.location, "Other", "Marunouchi")));
        assertFalse(table.exists(new Waypoint(tower.location, "Station", "Marunouchi")));

        // delete takes the row with the same name, place and address only
        table.deleteSpot(new Waypoint(station.location, "Station", "elsewhere"));
        // The address differs from the stored one, so nothing is deleted and both rows remain.
        assertEquals(2, table.getAllSpots().size());
        table.deleteSpot(station);
        all = table.getAllSpots();
        assertEquals(1, all.size());
        assertEquals("Tower", all.get(0).name);
    }
}
