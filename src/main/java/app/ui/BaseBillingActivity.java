/*
 * Adds Play Billing handling on top of the location base activity. onCreate builds a
 * PurchaseUpdateListener, a BillingHelper and a BillingManager inventory, and onDestroy disposes
 * the helper. The listener drives the main flow. With no pendingSku, it loads the delivered
 * purchases into the inventory, queries product details for every known product id split into
 * inapp and subs, and acknowledges unacknowledged purchases. With a pendingSku, it records and
 * acknowledges the matching purchase and clears pendingSku. Purchases start at startItemPurchase:
 * an owned item goes straight to the subclass's onPurchaseFinished, otherwise pendingSku is stored
 * and that product's details are posted as a Message to the MainActivity handler. After every
 * update the inventory is handed to Globals.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import app.direction.DirectionConditions;
import app.util.CommonUtil;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.MainActivity;

import org.json.JSONException;

import billing.BillingHelper;
import billing.BillingManager;
import billing.ProductItem;

// 位置情報ベース(BaseLocationActivity)に課金処理を加えたベースActivity
abstract public class BaseBillingActivity extends BaseLocationActivity {
    /**
     * Created in setupBilling before the helper, because the helper's constructor receives it; its
     * callbacks read and clear pendingSku and fill inventory.
     */
    public PurchaseUpdateListener purchaseListener;// 購入した時に呼ばれるリスナー
    /**
     * Null before setupBilling and after tearDownBilling; billing entry points check it directly
     * or go through ensureBillingReady.
     */
    public BillingHelper billingHelper = null;
    /**
     * A non-empty value switches onPurchasesUpdated from loading startup purchases to matching
     * this one sku.
     */
    public String pendingSku = null;// 購入手続き中の商品SKU
    public Double pendingPrice = 0.0;
    /**
     * Replaced by a fresh BillingManager on every setupBilling call, so purchases and details
     * loaded earlier are not carried over.
     */
    public BillingManager inventory = null;
    /**
     * Only ever set to true, at the end of onPurchasesUpdated, after Globals has received the
     * inventory.
     */
    public boolean inventoryReady = false;

    public String convertString(String text) {
        return CommonUtil.getStringResource(text, this);
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }
    public BillingManager getInventory() {
        return inventory;
    }

    /**
     * Asynchronous: the result arrives on the BillingHelper callback and is merged into the
     * inventory by handleProductDetails, after which delayedFunc runs whether the query succeeded
     * or not.
     */
    public final void requestProductDetails(List<ProductItem> productItems, List<String> products, String productType, Runnable delayedFunc) {
        billingHelper.queryProductDetails(productType,products, (billingResult, dtls) -> {
            handleProductDetails(productType,delayedFunc,billingResult,dtls);
        });
    }

    /**
     * Same query, but the result becomes a single ProductItem posted to the main handler instead
     * of being stored in the inventory; it is used to begin buying pendingSku.
     */
    public final void requestProductDetailsForPurchase(List<ProductItem> productItems, List<String> products, String productType, Runnable delayedFunc) {
        billingHelper.queryProductDetails(productType,products, (billingResult, dtls) -> {
            PBL6_sendRouteSearch_getProductDetails2MsnMessage(productType,products,delayedFunc,billingResult,dtls);
        });
    }

    /**
     * Returns null both when billing has not been set up (no inventory) and when the inventory
     * holds no purchase for sku.
     */
    public Purchase getExistingPurchase(String sku)
    {
        Purchase purchase = null;

        if (getInventory() != null)  {
            purchase = getInventory().getPurchase(sku);
        }
        return purchase;
    }

    /**
     * SKUから商品タイプを取得する
     * @param sku skuCode
     * @return "subs" or "inapp"
     */
    @NonNull
    public final String getProductTypeName(String sku) {
        String ret = "";

        // Any sku beginning with sbsc is a subscription and everything else a one-time product,
        // e.g. sbsc_month gives subs and unlock_pro gives inapp; a null sku throws
        // NullPointerException at startsWith.
        ret = "inapp";
        if (sku.startsWith("sbsc")) {
            if (sku.contains("sbsc")) {
                ret = "subs";
            }
        }

        return ret;
    }

    public PurchaseUpdateListener getPurchaseListener() {
        return purchaseListener;
    }
    /**
     * 購入確定された商品がまだ承認されていなければ承認処理を開始する
     *
     * @param purchase 購入情報
     * @return int ステータス (1:購入済み 2:保留中 0:未指定 -1:その他)
     */
    public int processPurchase(@NonNull Purchase purchase) {
        int state = purchase.getPurchaseState();

        // Only the purchased state reaches acknowledgement; an already acknowledged purchase skips
        // the billing call and still returns 1.
        if (state == 1) {
            // 未承認なら承認する
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken( purchase.getPurchaseToken())
                                .build();
                // Acknowledgement is asynchronous; its result goes to handleQueriedPurchase, which
                // looks the product up in the inventory and reports it to the subclass.
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                    handleQueriedPurchase(purchase, billingResult);
                };
                // billingHelper is dereferenced here, so this must only run after setupBilling.
                billingHelper.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }

        } else if (state == 2) {
            // A pending purchase is not acknowledged; the user is told it is pending and the
            // caller gets 2.
            Toast.makeText(this, R.string.billing_pending, Toast.LENGTH_LONG).show();
            return 2;//購入状態をいったん保留とする
        } else if (state == 0) {
            return 0;
        } else {
            return -1;
        }
        // Returned for the purchased state whether acknowledgement was started or not needed; the
        // acknowledgement outcome never affects this value.
        return 1;
    }

    /**
     * Rebuilds helper, inventory and listener on demand after a teardown, then reports whether a
     * helper exists.
     */
    public boolean ensureBillingReady()
    {
        boolean ret = true;

        if (billingHelper == null)
        {
            setupBilling();
        }

        if (billingHelper == null)
        {
            ret = false;
        }

        return ret;
    }

    // 商品詳細の取得結果を在庫に反映する
    public final void handleProductDetails(String productType, Runnable delayedFunc, BillingResult billingResult, List dtls) {
        // Response code 0 is BillingResponseCode.OK; any other code leaves the inventory
        // untouched.
        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            Logger2.warn("", "Unsuccessful query for type: " + productType + ". Error code: " + responseCode);
            if (DirectionConditions.isDebugMode) {
                Logger2.debug("mika", "ErrDetail: " + billingResult.getDebugMessage());
            }
        } else if (dtls != null && dtls.size() != 0) {
            // Details are added rather than replaced; queryProductDetails clears them once before
            // issuing the inapp and subs queries, so both result lists accumulate.
            inventory.addProductDetails(dtls);
        } else {
            Logger2.debug("mika", "getProductDetails() productDetail is Empty");
        }
        // Runs on every outcome, including errors and empty results, so callers can use it as a
        // completion hook.
        if (delayedFunc != null) {
            delayedFunc.run();
        }
    }

    // 商品詳細の取得結果を購入メッセージとしてメイン画面のHandlerへ送る
    public final void PBL6_sendRouteSearch_getProductDetails2MsnMessage(String productType, List products, Runnable delayedFunc, BillingResult billingResult, List dtls) {
        int responseCode = billingResult.getResponseCode();
        ProductItem productItem;
        if (responseCode != 0) {
            Logger2.warn("", "Unsuccessful query for type: " + productType + ". Error code: " + responseCode);
            productItem = null;
        } else if (dtls != null && dtls.size() == 1) {
            productItem = new ProductItem((ProductDetails) dtls.get(0), productType);
        } else {
            // products must be non-empty here or get(0) throws.
            Logger2.debug("PBL6", "getProductDetails2PurchaseMessage productDetail [" + (String) products.get(0) + "] Empty");
            productItem = null;
        }
        // Runs before the message is sent, on every outcome.
        if (delayedFunc != null) {
            delayedFunc.run();
        }
        // Sent even on failure with obj null, so the handler receiving what 4010 must accept a
        // null ProductItem.
        Message message = Message.obtain();
        message.what = 4010;
        message.obj = productItem;
        sendMainHandlerMessage(message);
    }

    // 承認結果を受けて購入完了を通知する
    public final void handleQueriedPurchase(Purchase purchase, BillingResult billingResult) {
        // Only the first product id of the acknowledged purchase is used.
        if (billingResult.getResponseCode() == 0 && !purchase.getProducts().isEmpty()) {
            String productId = purchase.getProducts().get(0);
            // The subclass receives the inventory's Purchase for that id; if the inventory has
            // none, nothing is reported.
            Purchase existingPurchase = getExistingPurchase(productId);
            if (existingPurchase != null) {
                Logger2.debug("mika", "purchaseFinish: pid:" + productId + " oid:" + existingPurchase.getOrderId() + " ack:" + existingPurchase.isAcknowledged());
                Logger2.debug("billing", "startUnConsumableItemPurchase() ---> Already Purchased product:" + productId);
                onPurchaseFinished(0, productId, existingPurchase, null);
            }
        } else {
            Logger2.debug("mika", "handlePurchase ErrDetail:" + billingResult.getDebugMessage());
        }
    }

    /**
     * Wraps one sku in a list so the details query covers only that product and feeds
     * PBL6_sendRouteSearch_getProductDetails2MsnMessage.
     */
    public void requestPurchaseProductDetails(@NonNull String sku, @NonNull String productType) {
        ArrayList<ProductItem> productItems = new ArrayList<>();
        List<String> products = new ArrayList<>();
        products.add(sku);
        requestProductDetailsForPurchase(productItems, products, productType, null);
    }

    /**
     * Splits inventory product ids with getProductTypeName, e.g. ids sbsc_a, x, y give subs
     * [sbsc_a] and inapp [x, y], then clears stored details and issues one query per non-empty
     * group.
     */
    public void queryProductDetails() {
        long startTime = System.currentTimeMillis();
        Logger2.debug("PBL",
                "queryProductDetails() got subscriptions and inApp product details lists for: "
                + (System.currentTimeMillis() - startTime) + "ms");
        ArrayList<ProductItem> productItems = new ArrayList<>();
        List<String> inAppProducts = new ArrayList<>();
        List<String> subsProducts = new ArrayList<>();
        // inventory must exist, which setupBilling guarantees before the listener can call this.
        for (String sku : inventory.getProductIds()) {
            if (getProductTypeName(sku).equals("inapp")) {
                inAppProducts.add(sku);
                continue;
            }
            subsProducts.add(sku);
        }
        inventory.clearProductDetails();
        // Only exceptions thrown while issuing the queries are caught here; results and their
        // errors arrive later through handleProductDetails.
        try {
            if (inAppProducts.size() > 0) {
                requestProductDetails(productItems, inAppProducts, "inapp", null);
                Logger2.debug("PBL6", "ROUTE_Hoshi : products_inapp size: " + inAppProducts.size() + " -> getProductDetails call");
            } else {
                Logger2.warn("PBL6", "ROUTE_Hoshi : products_inapp empty -> getProductDetails skip");
            }
            if (subsProducts.size() > 0) {
                requestProductDetails(productItems, subsProducts, "subs", null);
                Logger2.debug("PBL6", "ROUTE_Hoshi : products_subs size: " + subsProducts.size() + " -> getProductDetails call");
            } else {
                Logger2.warn("PBL6", "ROUTE_Hoshi : products_subs empty -> getProductDetails skip");
            }
        } catch (Exception e) {
            Logger2.error("PBL6", "ROUTE_Hoshi queryProductDetails Exception! : " + e);
        }
    }

    public final void requestBilling() {
        // With billingHelper already non-null, ensureBillingReady returns true without rebuilding
        // anything.
        if (billingHelper != null && ensureBillingReady()) {
            try {
                String sku = this.pendingSku;
                // A null or empty pendingSku makes this a no-op.
                if (sku != null && !sku.isEmpty()) {
                    String pending = this.pendingSku;
                    // Only the details query starts here; its result reaches the main activity
                    // handler as a message rather than opening a purchase screen in this method.
                    requestPurchaseProductDetails(pending, getProductTypeName(pending));
                }
            } catch (Exception e) {
                Logger2.error("billing",
                        "requestBilling() : Error launching purchase flow. Another async operation in progress. cause: "
                        + e);
            }
        }
    }

    public boolean sendMainHandlerMessage(Message message) {
        // Assumes the concrete activity is a MainActivity, otherwise the cast throws
        // ClassCastException; returns false and sends nothing while the handler is null.
        Handler handler = ((MainActivity) this).getHandler();
        return handler != null ? handler.sendMessage(message) : false;
    }

    /**
     * Each call creates new objects; the listener is built first because getPurchaseListener is
     * passed to the BillingHelper constructor.
     */
    public final void setupBilling() {
        Logger2.debug("billing", "setupBilling() called.");
        purchaseListener = new PurchaseUpdateListener();
        billingHelper = new BillingHelper(this, getPurchaseListener());
        inventory = new BillingManager();
    }

    public void startItemPurchase(String sku, String itemName, double price, String payload) {
        // An empty payload means no payload; a null payload throws at isEmpty.
        if (payload.isEmpty()) {
            startUnConsumableItemPurchase(sku, itemName, price, false, null);
        } else {
            startUnConsumableItemPurchase(sku, itemName, price, true, payload);
        }
    }

    public void startUnConsumableItemPurchase(String sku, String itemName, double price, boolean hasPayload, String payload) {
        Logger2.debug("billing", "startUnConsumableItemPurchase() mBillingManager:" + this.billingHelper);
        BillingHelper helper = this.billingHelper;
        // Without a helper the user is told startup failed and billing is rebuilt, but this
        // request is dropped, so the caller must start the purchase again.
        if (helper == null) {
            Logger2.debug("billing", "startUnConsumableItemPurchase() mBillingHelper is null....");
            Toast.makeText(getApplicationContext(), getText(R.string.billing_startup_fail), Toast.LENGTH_LONG).show();
            setupBilling();
            return;
        }
        if (helper != null && ensureBillingReady()) {
            Purchase purchase = getExistingPurchase(sku);
            // An owned, purchased item is reported straight to onPurchaseFinished with result 0
            // instead of being bought again; a pending one only shows a toast, and other states do
            // nothing.
            if (purchase != null) {
                int state = purchase.getPurchaseState();
                if (state == 1) {
                    Logger2.debug("billing", "startUnConsumableItemPurchase() ---> Already Purchased product:" + sku);
                    if (hasPayload) {
                        onPurchaseFinished(0, sku, purchase, payload);
                    } else {
                        onPurchaseFinished(0, sku, purchase, null);
                    }
                } else if (state == 2) {
                    Toast.makeText(this, R.string.billing_pending, Toast.LENGTH_LONG).show();
                }
            } else {
                // Only items missing from the inventory start a purchase; the sku is remembered so
                // onPurchasesUpdated can match the incoming purchase.
                pendingPrice = price;
                this.pendingSku = sku;
                requestBilling();
            }
        }
    }

    /**
     * Sets billingHelper to null even when dispose throws, so ensureBillingReady rebuilds on next
     * use; inventory and listener are left as they are.
     */
    public final void tearDownBilling() {
        BillingHelper helper = this.billingHelper;
        if (helper != null) {
            try {
                helper.dispose();
            } catch (Exception e) {
                Logger2.error("billing", "tearDownBilling() : Error dispose in progress.");
            }
        }
        this.billingHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 9000 are consumed here and not passed to the superclass; all
        // other codes get the normal handling.
        if (9000 != requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the location base has set globals, which onPurchasesUpdated later writes the
        // inventory into.
        setupBilling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tearDownBilling();
    }

    /**
     * Called with result 0, the product id, its Purchase and an optional payload when an item is
     * already owned or an acknowledgement succeeds.
     */
    public abstract Purchase onPurchaseFinished(int result, String sku, Purchase purchase, String payload);

    /**
     * Inner class so its callbacks can read and change pendingSku, inventory and inventoryReady of
     * the enclosing activity.
     */
    public class PurchaseUpdateListener implements BillingHelper.UpdateListener {
        public PurchaseUpdateListener() {}

        @Override
        public void onBillingClientSetupFinished() {
            Logger2.debug("mika", "UpdateListener onBillingClientSetupFinished");
        }

        @Override
        public void onPurchasesUpdated(@NonNull List<Purchase> purchases) {
            Logger2.debug("PBL6", "ROUTE_Hoshi: start : IAB onPurchasesUpdated:[" + pendingSku + "]");
            // A non-empty pendingSku means a purchase started here is in progress; otherwise the
            // list is treated as the purchases existing at startup.
            if (pendingSku != null && !pendingSku.isEmpty()) {
                // 購入手続き中の商品の更新
                Logger2.debug("PBL", "IAB onPurchasesUpdated: Purchased -> " + pendingSku);
                for (Purchase purchase : purchases) {
                    // Only single-product purchases equal to pendingSku match; an already
                    // acknowledged match is skipped and pendingSku stays set.
                    if (purchase.getProducts().size() == 1 && pendingSku.equals(purchase.getProducts().get(0))) {
                        if (purchase.isAcknowledged()) {
                            Logger2.debug("PBL",
                                    "IAB onPurchasesUpdated: isAcknowledged:" + purchase.isAcknowledged() + " PurchaseState:" + purchase.getPurchaseState());
                            continue;
                        }
                        Logger2.debug("PBL", "IAB onPurchasesUpdated: isAcknowledged:" + purchase.isAcknowledged() + " PurchaseState:" + purchase.getPurchaseState());
                        // The unacknowledged match is stored, acknowledged, and pendingSku is
                        // cleared so the next update is treated as a startup load.
                        inventory.addPurchase(purchase);
                        processPurchase(purchase);
                        pendingSku = null;
                        continue;
                    }
                    // Multi-product purchases cannot be matched to one sku, so the user gets a
                    // toast instead.
                    if (purchase.getProducts().size() != 1) {
                        Logger2.debug("PBL PurchasesUpdated",
                                "getProducts \u306e\u4e88\u671f\u3057\u306a\u3044\u30b5\u30a4\u30ba");
                        Toast.makeText(getApplicationContext(), R.string.billing_not_sku_detail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // 起動時の購入情報
                Logger2.debug("PBL", "IAB onPurchasesUpdated: Boot");
                try {
                    // A JSONException is only printed; details are still queried and purchases
                    // still processed.
                    inventory.loadPurchases(purchases);
                    Logger2.debug("mika", "IAB onPurchasesUpdated: Create mInventory");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                queryProductDetails();
                for (Purchase purchase : purchases) {
                    if (purchase.isAcknowledged()) {
                        Logger2.debug("mika", "IAB onPurchasesUpdated: isAcknowledged:" + purchase.isAcknowledged() + " PurchaseState:" + purchase.getPurchaseState());
                        continue;
                    }
                    Logger2.debug("mika", "IAB onPurchasesUpdated: isAcknowledged:" + purchase.isAcknowledged() + " PurchaseState:" + purchase.getPurchaseState());
                    // Pending purchases here only produce the pending toast; purchased ones are
                    // acknowledged.
                    processPurchase(purchase);
                }
            }
            // Runs in both branches, so Globals holds the current inventory object before
            // inventoryReady is set.
            globals.setRouteSearch(inventory);
            Logger2.debug("PBL6", "ROUTE_Hoshi End:  IAB onPurchasesUpdated: mGlobals.setInventory(mInventory) called");
            inventoryReady = true;
        }
    }
}
