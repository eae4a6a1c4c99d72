/*
 * Drives the shop screens, the billing inventory and skin downloads through the app's own views
 * and the local web API server. There is no `@Before`: each test calls `start()` itself, which
 * starts the server, launches the app and waits for login. A test that needs owned purchases
 * records them with `BillingClient.recordPurchaseForTest` before `start()`, so the inventory sees
 * them when it loads. `stop()` closes the app, stops the server and clears those recorded
 * purchases so they don't carry into the next test. The helpers find shop pages by tab, find rows
 * by product id, and read prices from freshly built row views.
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

import app.fragments.ShopDetailFragment;
import app.fragments.ShopFragment;
import app.intent.SkinItem;
import app.intent.WebApi;
import app.skin.download.SkinDownloader;
import app.ui.ShopItemArrayAdapter;
import app.ui.ShopListFragment;
import app.util.CommonUtil;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;
import server.WebApiServer;

/** Jobs G1–G5 (shop, billing, skins) on the app as its launcher start builds it. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    private WebApiServer server;
    private MainActivity main;

    /**
     * The order matters: the app needs the server running for login, and `main.isLoggedIn()` is
     * the condition every test waits for before it touches the menus.
     */
    private void start() {
        server = WebApiServer.start();
        main = AppHost.start().main.get();
        AppHost.await(() -> main.isLoggedIn());
    }

    @After
    public void stop() {
        AppHost.closeCurrent();
        server.stop();
        // Recorded purchases are kept in the billing client, not in the app, so they have to be
        // cleared here or the next test's inventory would see them.
        BillingClient.clearPurchasesForTest();
    }

    private void openMenu() {
        main.findViewById(R.id.fragment_main_layout_info_btn_menu).performClick();
        AppHost.idle(500);
    }

    private ShopFragment openShop() {
        openMenu();
        main.findViewById(R.id.fragment_menu_btn_charachange).performClick();
        AppHost.await(() -> main.getShopFragment().isVisible());
        return main.getShopFragment();
    }

    /** Selects a tab; its page's list. */
    private static ListView tab(ShopFragment shop, int index) {
        // The idle lets the view pager create the selected page before its fragment is looked up.
        shop.tabLayout.getTabAt(index).select();
        AppHost.idle(200);
        for (Fragment f : shop.getChildFragmentManager().getFragments()) {
            // A page's `sectionNumber` starts at 1, so tab index 0 matches section 1. The cast
            // expects every child fragment to be a `ShopListFragment`.
            if (((ShopListFragment) f).sectionNumber == index + 1) return ((ShopListFragment) f).listView;
        }
        throw new AssertionError("no page for tab " + index);
    }

    private static SkinItem row(ListView list, int i) {
        return (SkinItem) list.getAdapter().getItem(i);
    }

    /** Icons of the rows drawn so far (the default skin's is a resource). */
    private static boolean iconsLoaded(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            // A row counts as loaded once its icon subscription exists; the default skin is
            // skipped because its icon is never fetched.
            if (row(list, i).iconSubscription == null && !row(list, i).isDefaultSkin()) return false;
        }
        return true;
    }

    private static int position(ListView list, String pid) {
        // Looks up a row by product id and fails the test if the id is absent, so a missing item
        // gives a clear message.
        for (int i = 0; i < list.getCount(); i++) if (pid.equals(row(list, i).pid)) return i;
        throw new AssertionError(pid + " not listed");
    }

    private static String price(ListView list, String pid) {
        // The price is read from a freshly built row view, so the test checks the text the adapter
        // actually shows, such as the yen suffix or the free or in-use label.
        View v = list.getAdapter().getView(position(list, pid), null, list);
        return ((TextView) v.findViewById(R.id.list_shop_items_row_price)).getText().toString();
    }

    /** Taps a row and waits for the detail screen of that item. */
    private ShopDetailFragment tapRow(ListView list, String pid) {
        int i = position(list, pid);
        // A null view is passed, with the position used as the id; the test then waits until the
        // detail fragment is visible.
        list.performItemClick(null, i, i);
        AppHost.await(() -> main.getShopFragment().getShopDetailFragment().isVisible());
        return main.getShopFragment().getShopDetailFragment();
    }

    @Test
    public void g1_catalogOpensOnItsTabWithIconsAndBuyStatesAndRankingTapOpensTheItem() {
        start();
        ShopFragment shop = openShop();
        // The catalog request carries the same user id that the place-search state holds.
        assertEquals(String.valueOf(((Globals) main.getApplication()).getPlaceSearch().getUserId()), server.lastRequest("shop/catalog_android.php").get("uid"));
        // no purchases by default: none restored, no receipt sent
        assertTrue(main.inventoryReady);
        assertTrue(main.getInventory().getPurchases().isEmpty());
        assertNull(server.lastRequest("shop/catalog_android.php").get("receipt"));
        assertEquals(8, shop.tabLayout.getTabCount());
        assertEquals(0, shop.tabLayout.getSelectedTabPosition());

        ListView list = tab(shop, 0);
        assertEquals("skin0002", row(list, 0).pid); // newest first
        assertEquals("skin0001", row(list, 1).pid);
        assertEquals("skin0000", row(list, 2).pid);
        assertEquals(3, list.getCount());
        // Tab 0 shows three price forms: a paid price with the yen suffix, the free label, and the
        // in-use label for `skin0000`.
        assertEquals("240" + main.getString(R.string.shop_yen), price(list, "skin0002"));
        assertEquals(main.getString(R.string.shop_price_free), price(list, "skin0001"));
        assertEquals(main.getString(R.string.shop_state_use), price(list, "skin0000"));
        AppHost.await(() -> iconsLoaded(list));

        // subscriptions: the plan's tile first, its items faded for a non-subscriber
        ListView subs = tab(shop, 1);
        assertEquals("sbsc_monthly", row(subs, 0).pid);
        assertEquals("360" + main.getString(R.string.shop_yen_sbsc), price(subs, "sbsc_monthly"));
        View item = subs.getAdapter().getView(position(subs, "skin0003"), null, subs);
        // A non-subscriber sees a plan item's title at 0.3 alpha, with a 0.01 tolerance.
        assertEquals(0.3f, item.findViewById(R.id.list_shop_items_row_title).getAlpha(), 0.01f);
        // the tab stays selected when the shop is opened again
        main.onBackPressed();
        AppHost.idle(500);
        assertFalse(shop.isAdded());
        // After back closes the shop, opening it again selects tab 1, the last tab used.
        assertEquals(1, openShop().tabLayout.getSelectedTabPosition());
        main.onBackPressed();
        AppHost.idle(500);

        // a ranking row in the menu opens that item's detail
        ListView ranking = main.getMenuFragment().rankingList;
        openMenu();
        ranking.performItemClick(null, 1, 1);
        AppHost.await(() -> main.getShopFragment().getShopDetailFragment().isVisible());
        assertEquals("skin0002", main.getShopFragment().getShopDetailFragment().item.pid);
        assertEquals("ナビ太", main.getShopFragment().getShopDetailFragment().charaNameView.getText().toString());
    }

    @Test
    public void g2_detailShowsTheItemPlaysItsSampleBuyingEndsUnpaidAndLinksOpen() {
        start();
        ListView list = tab(openShop(), 0);
        ShopDetailFragment detail = tapRow(list, "skin0001");
        assertEquals("ナビ子", detail.charaNameView.getText().toString());
        assertEquals("標準の声で案内", detail.cvNameView.getText().toString());
        assertEquals("無料のきせかえです。", detail.infoView.getText().toString());
        assertEquals(main.getString(R.string.shop_price_free), detail.priceView.getText().toString());
        assertEquals(View.VISIBLE, detail.buyFreeButton.getVisibility());
        // The background image loads asynchronously, so the test waits until it is set.
        AppHost.await(() -> detail.bgImage.getDrawable() != null);

        // the sample voice the server serves plays on the device's player; leaving stops it
        Uri sample = Uri.parse(server.filesUrl() + "voice/skin0001_guide.wav");
        // The sample's URL is registered with a 60000 ms duration so the shadow media player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, sample), new ShadowMediaPlayer.MediaInfo(60000, 0));
        detail.sampleNaviButton.performClick();
        AppHost.await(detail::isSamplePlaying);
        main.onBackPressed();
        AppHost.idle(500);
        // Leaving the detail releases the player and sets the field to null.
        assertNull(detail.mediaPlayer);
        assertFalse(detail.isAdded());

        // buying a paid item: the purchase flow runs and ends unpaid, nothing is downloaded
        ShopDetailFragment paid = tapRow(list, "skin0002");
        assertEquals("240" + main.getString(R.string.shop_yen), paid.priceView.getText().toString());
        // The purchase flow runs but no purchase comes back, so the SKU is only pending: the item
        // is not owned, no download key is asked for, and the shop has closed.
        paid.buyPayButton.performClick();
        AppHost.idle(1000);
        assertEquals("skin0002", main.pendingSku);
        assertFalse(main.getInventory().isOwned("skin0002"));
        assertTrue(server.requests("shop/dlkey_android2.php").isEmpty());
        assertFalse(main.getShopFragment().isAdded());

        // the plan's detail links to its pages
        ShopDetailFragment plan = tapRow(tab(openShop(), 1), "sbsc_monthly");
        assertTrue(plan.isSbscLayout);
        assertEquals("毎月自動で更新されます。", plan.infoView.getText().toString());
        // Each link starts a view activity on the server's page; the restore link points to the
        // `#restore` anchor of that page.
        plan.sbscDetailButton.performClick();
        assertEquals(server.filesUrl() + "info/subscription.html", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        plan.sbscRestoreView.performClick();
        assertEquals(server.filesUrl() + "info/subscription.html#restore", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void paidItemNeverBoughtOffersOnlyItsPurchase() {
        start();
        ShopDetailFragment paid = tapRow(tab(openShop(), 0), "skin0002");
        assertEquals(View.VISIBLE, paid.buyPayButton.getVisibility());
        // For a paid item that was never bought, the buy-to-pay button is the only one shown;
        // every other buy state and the redownload link stay hidden.
        for (View v : new View[] {paid.buyUseButton, paid.buyUsingButton, paid.buyFreeButton, paid.buyPointButton, paid.redownloadView}) {
            assertNotEquals(View.VISIBLE, v.getVisibility());
        }
    }

    @Test
    public void paidItemWithoutAPurchaseIsRefused() {
        start();
        int uid = ((Globals) main.getApplication()).getPlaceSearch().getUserId();
        // The call is made with purchase type 1 and null for its last three arguments. It returns
        // -1 and shows its toast at once; the server's refusal arrives later as a second toast.
        assertEquals(-1, WebApi.requestDownloadKey(main, uid, 1, "skin0002", null, null, null));
        assertEquals("有料アイテム：パラメータエラー", ShadowToast.getTextOfLatestToast());
        AppHost.await(() -> "購入情報が確認できません".equals(ShadowToast.getTextOfLatestToast()));
        // No request reached the download manager.
        assertEquals(0, Shadows.shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void g3_purchasesAreRestoredAcknowledgedAndSentAsTheReceipt() throws Exception {
        // Recorded before `start()` so it is restored at launch; it is not yet acknowledged.
        BillingClient.recordPurchaseForTest(BillingClient.ProductType.INAPP, new Purchase("{\"orderId\":\"GPA.1\","
                + "\"productId\":\"skin0002\",\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":false}", "sig-1"));
        start();
        AppHost.await(() -> main.inventoryReady);
        // The application's `getRouteSearch()` returns the same inventory object the activity
        // holds.
        assertSame(main.getInventory(), ((Globals) main.getApplication()).getRouteSearch());
        assertTrue(main.getInventory().isOwned("skin0002"));
        // acknowledged, then its download key is asked for with the signed purchase
        AppHost.await(() -> server.lastRequest("shop/dlkey_android2.php") != null);
        Map<String, String> key = server.lastRequest("shop/dlkey_android2.php");
        // The restored paid purchase asks for its download key with purchase type 1 and the
        // purchase's signature.
        assertEquals("1", key.get("purchased_type"));
        assertEquals("skin0002", key.get("pid"));
        assertEquals("sig-1", key.get("signature"));
        // the shop sends it as the receipt and lists the item as owned
        ListView list = tab(openShop(), 0);
        // Opening the shop then sends the purchase as the catalog receipt and lists the item as
        // available.
        assertNotNull(server.lastRequest("shop/catalog_android.php").get("receipt"));
        assertEquals(main.getString(R.string.shop_state_available), price(list, "skin0002"));
    }

    @Test
    public void g4_freeSkinDownloadsUnpacksAndIsApplied() throws Exception {
        start();
        Globals globals = (Globals) main.getApplication();
        tapRow(tab(openShop(), 0), "skin0001").buyFreeButton.performClick();
        AppHost.await(() -> server.lastRequest("shop/dlkey_android2.php") != null);
        // The free path asks for its download key with purchase type 0; `completeDownload` then
        // finishes the queued download so unpacking can run.
        assertEquals("0", server.lastRequest("shop/dlkey_android2.php").get("purchased_type"));
        AppHost.completeDownload();
        AppHost.await(() -> SkinDownloader.getItemStatus(main, "skin0001") == SkinDownloader.ItemStatus.ITEM_STATUS_VALID);
        // A `VALID` marker file is present in the unpacked skin's folder.
        assertTrue(new File(CommonUtil.getSkinDataDirPath(), "skin0001/VALID").isFile());

        ListView list = tab(openShop(), 0);
        assertEquals(main.getString(R.string.shop_state_available), price(list, "skin0001"));
        ShopDetailFragment detail = tapRow(list, "skin0001");
        assertEquals(View.VISIBLE, detail.buyUseButton.getVisibility());
        // The button background is captured first so the test can check that applying the skin
        // replaced it with a new drawable.
        android.graphics.drawable.Drawable oldButton = main.getMapDispWidget().currentPosButton.getBackground();
        detail.buyUseButton.performClick();
        AppHost.idle(500);
        assertNotSame(oldButton, main.getMapDispWidget().currentPosButton.getBackground()); // the map widget's too
        // the skin's voice data, images and colours are in use, and kept for the next start
        assertEquals(1, globals.getRouteSetting().getVoiceId());
        assertTrue(CommonUtil.getSkinImageDirPath().endsWith("skin0001/image/data/"));
        assertEquals(0xFFC62828, main.getMenuFragment().mileageText.getCurrentTextColor());
        assertEquals(1, main.getSkinNumber());
    }

    @Test
    public void g5_subscriberGetsAndUsesAPlanSkinAndTheUseIsLogged() throws Exception {
        // Recorded before `start()` as an acknowledged subscription purchase, so the plan is
        // active when the inventory loads.
        BillingClient.recordPurchaseForTest(BillingClient.ProductType.SUBS, new Purchase("{\"orderId\":\"GPA.2\","
                + "\"productId\":\"sbsc_monthly\",\"purchaseToken\":\"token-2\",\"purchaseState\":0,\"acknowledged\":true}", "sig-2"));
        start();
        AppHost.await(() -> main.inventoryReady);
        ShopDetailFragment detail = tapRow(tab(openShop(), 1), "skin0001");
        detail.redownloadView.performClick();
        AppHost.await(() -> server.lastRequest("shop/dlkey_android2.php") != null);
        Map<String, String> key = server.lastRequest("shop/dlkey_android2.php");
        // A plan item fetched through the redownload link asks for its key with purchase type 4
        // and the plan's product id as `contract_pid`.
        assertEquals("4", key.get("purchased_type"));
        assertEquals("sbsc_monthly", key.get("contract_pid"));
        AppHost.completeDownload();
        AppHost.await(() -> SkinDownloader.getItemStatus(main, "skin0001") == SkinDownloader.ItemStatus.ITEM_STATUS_VALID);

        tapRow(tab(openShop(), 1), "skin0001").buyUseButton.performClick();
        // Using the plan skin sends a use log to the server, and the plan's product id is stored
        // in the preferences under `subscription_pid`.
        AppHost.await(() -> !server.useLogs().isEmpty());
        assertEquals("skin0001", server.useLogs().get(0).get("pid"));
        assertEquals("sbsc_monthly", server.useLogs().get(0).get("contract_pid"));
        assertEquals("sbsc_monthly", ((Globals) main.getApplication()).getPreferences().getString("subscription_pid", null));
        assertEquals(1, ((Globals) main.getApplication()).getRouteSetting().getVoiceId());
    }
}
