/*
 * Wraps one BillingClient for an Activity. The constructor builds the client with this object as
 * the purchase listener and starts connecting at once. Once setup succeeds, the UpdateListener is
 * told and owned purchases are queried (in-app first, then subscriptions) and handed over as one
 * list. Later purchase results come through onPurchasesUpdated and go to the same listener.
 * dispose ends the connection and sets the client to null, so getBillingClient returns null after
 * it.
 */
package billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger2;

// Google Play課金(BillingClient)の窓口。接続後に保有中の購入を、購入後にその結果をリスナーへ渡す
public class BillingHelper implements PurchasesUpdatedListener {
    /**
     * Receives both the owned purchases found after setup and each new purchase result; the list
     * it gets can be empty.
     */
    public interface UpdateListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    /**
     * Not final because dispose sets it to null.
     */
    private BillingClient billingClient;
    private final UpdateListener updateListener;

    public BillingHelper(Activity activity, UpdateListener updateListener) {
        this.updateListener = updateListener;
        // setListener(this) sends every purchase result to onPurchasesUpdated below; the billing
        // library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only an OK setup notifies the listener and queries purchases. Any other code is
                // only logged, and no retry follows.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingHelper.this.updateListener.onBillingClientSetupFinished();
                    queryPurchases();
                } else {
                    Logger2.warn("billing", "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger2.debug("billing", "onBillingServiceDisconnected()");
            }
        });
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    // 起動時: 保有中の購入(アプリ内アイテムと定期購入)をまとめてリスナーへ渡す
    public void queryPurchases() {
        // Both nested callbacks share this list. The subscription query starts only inside the
        // in-app callback, so the list is complete when the listener receives it.
        final List<Purchase> purchases = new ArrayList<>();
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (inappResult, inappList) -> {
                    // A failed in-app query adds nothing, but the subscription query still runs.
                    // The listener may therefore get only subscriptions, or an empty list when
                    // both fail.
                    if (inappResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchases.addAll(inappList);
                    }
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            (subsResult, subsList) -> {
                                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    purchases.addAll(subsList);
                                }
                                updateListener.onPurchasesUpdated(purchases);
                            });
                });
    }

    /**
     * Every id gets the same productType, so in-app ids and subscription ids need separate calls;
     * the listener receives the library's answer directly.
     */
    public void queryProductDetails(String productType, List<String> skus, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list is passed on; cancels and errors are logged with
        // their response code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            updateListener.onPurchasesUpdated(purchases);
        } else {
            Logger2.debug("billing", "onPurchasesUpdated() response code: " + billingResult.getResponseCode());
        }
    }

    public void dispose() {
        // endConnection is called only while the client is ready, and the reference is dropped
        // either way.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingClient = null;
    }
}
