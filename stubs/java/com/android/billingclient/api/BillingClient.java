// Stand-in for Google Play Billing Library (com.android.billingclient) BillingClient: answers
// unpaid. The service is always reachable; product details answer each asked-for product by id and
// type; there are no purchases; a purchase flow ends with BillingResponseCode.USER_CANCELED. Only a
// test's own call to recordPurchaseForTest makes a purchase appear. Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * Stub only: purchases recorded for tests live in this static map, keyed by product type, so
     * every client in the process sees them until clearPurchasesForTest empties it.
     */
    private static final Map<String, List<Purchase>> purchasesForTest = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test only: makes a purchase of the given product type appear to queryPurchasesAsync. */
    public static void recordPurchaseForTest(String productType, Purchase purchase) {
        synchronized (purchasesForTest) {
            List<Purchase> list = purchasesForTest.get(productType);
            if (list == null) {
                list = new ArrayList<>();
                purchasesForTest.put(productType, list);
            }
            list.add(purchase);
        }
    }

    /** Test only: forgets the purchases recorded with recordPurchaseForTest. */
    public static void clearPurchasesForTest() {
        synchronized (purchasesForTest) {
            purchasesForTest.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        final BillingResult result = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!ready) {
            final BillingResult result = disconnected();
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>()));
            return;
        }
        final List<Purchase> found = new ArrayList<>();
        synchronized (purchasesForTest) {
            List<Purchase> list = purchasesForTest.get(params.getProductType());
            if (list != null) {
                found.addAll(list);
            }
        }
        final BillingResult result = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!ready) {
            final BillingResult result = disconnected();
            mainHandler.post(() -> listener.onProductDetailsResponse(result, new ArrayList<ProductDetails>()));
            return;
        }
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        final BillingResult result = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onProductDetailsResponse(result, details));
    }

    /** The flow "launches" (OK), and the purchases listener is then told the user cancelled it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final BillingResult cancelled = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(cancelled, null));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Unlike the library, which asks Google Play, this marks each recorded purchase with a
     * matching token acknowledged by rewriting its JSON, and answers ITEM_NOT_OWNED when none
     * matches.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            final BillingResult result = disconnected();
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (purchasesForTest) {
            for (List<Purchase> list : purchasesForTest.values()) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = list.get(i);
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        try {
                            JSONObject json = new JSONObject(purchase.getOriginalJson());
                            json.put("acknowledged", true);
                            list.set(i, new Purchase(json.toString(), purchase.getSignature()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        final BillingResult result = result(code, "");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; the library's builder records that pending purchases are
         * supported.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Only four of the library's response codes are defined here.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
