/*
 * Feeds skin items to the shop list adapter and reads each row's price text after a sort type is
 * applied. The type decides which items are listed and how their buy state shows. Coming soon
 * outranks purchased. The purchased tab lists bought items plus the free skin0000. The
 * subscription tab shows expiry text when it has no tile. Each test starts the app host afresh and
 * closes it afterwards.
 */
package app.ui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.intent.SkinItem;
import app.search.BaseTable;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;

@RunWith(RobolectricTestRunner.class)
public class ShopItemArrayAdapterTest {

    @After
    public void closeApp() {
        AppHost.closeCurrent();
    }

    /**
     * Makes an on-sale item whose title is its pid.
     */
    private static SkinItem item(String pid, int price, int purchased, boolean comingSoon) {
        SkinItem item = new SkinItem();
        item.pid = pid;
        item.title = pid;
        item.needPrice = price;
        item.purchased = purchased;
        item.commingSoon = comingSoon;
        item.onSale = true;
        return item;
    }

    /**
     * Gives the position of pid in the adapter's current sorted and filtered list, or -1 when that
     * list leaves it out.
     */
    private static int position(ShopItemArrayAdapter adapter, String pid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (pid.equals(adapter.getItem(i).pid)) return i;
        }
        return -1;
    }

    /**
     * Gives null when the item isn't listed; otherwise it inflates the item's row and returns the
     * text of its price view.
     */
    private static String price(ShopItemArrayAdapter adapter, String pid) {
        int i = position(adapter, pid);
        if (i < 0) return null;
        View row = adapter.getView(i, null, null);
        return ((TextView) row.findViewById(R.id.list_shop_items_row_price)).getText().toString();
    }

    @Test
    public void buyStatePerItemKind() {
        // Clears the shared database handle before the app starts, so the app opens its own.
        BaseTable.database = null;
        Globals globals = (Globals) AppHost.start().main.get().getApplication();
        List<SkinItem> items = new ArrayList<>();
        items.add(item("skin0000", 0, 0, false));
        items.add(item("skin0004", 300, 1, true));
        items.add(item("skin0005", 300, 1, false));
        items.add(item("skin0006", 0, 0, false));
        items.add(item("skin0007", 120, 0, false));
        ShopItemArrayAdapter adapter = new ShopItemArrayAdapter(globals, R.layout.list_shop_items_row, items);

        adapter.applySortType(ShopItemArrayAdapter.SortType.NORMAL);
        // coming soon wins over purchased, and such a row cannot be tapped
        assertEquals(globals.getString(R.string.shop_state_comingsoon), price(adapter, "skin0004"));
        assertFalse(adapter.isEnabled(position(adapter, "skin0004")));
        assertEquals(globals.getString(R.string.shop_state_available), price(adapter, "skin0005"));

        // the purchased tab: bought items and the default skin only
        adapter.applySortType(ShopItemArrayAdapter.SortType.BUYSTATE);
        // Three rows: skin0004 and skin0005, which are purchased, and skin0000. skin0006 is free
        // too but is left out.
        assertEquals(3, adapter.getCount());
        assertNull(price(adapter, "skin0006"));
        assertNull(price(adapter, "skin0007"));
    }

    @Test
    public void subscriptionRowsWithoutTheTileShowTheirExpiry() {
        BaseTable.database = null;
        Globals globals = (Globals) AppHost.start().main.get().getApplication();
        assertNull(globals.getEventListener()); // no plan from the store: the tab has no tile
        SkinItem planSkin = item("skin0010", 0, 0, false);
        planSkin.firstSubscriptionPid = "sbsc0001";
        // On this tab the expiry text, not a price, fills the price view.
        planSkin.itemExpireText = "2027/01/31";
        List<SkinItem> items = new ArrayList<>();
        items.add(planSkin);
        ShopItemArrayAdapter adapter = new ShopItemArrayAdapter(globals, R.layout.list_shop_items_row, items);

        adapter.applySortType(ShopItemArrayAdapter.SortType.SUBSCRIPTION);
        assertEquals(0, position(adapter, "skin0010"));
        assertEquals("2027/01/31", price(adapter, "skin0010"));
    }
}
