/*
 * Keeps purchases in a map keyed by product id, so a purchase covering several products appears
 * under each of them. A second map keeps product details by product id. Both maps keep insertion
 * order, so the lists returned here follow the order in which ids were first added. A product's
 * type comes from its details when they are known and otherwise from its id's prefix.
 */
package billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 購入情報と商品詳細の在庫(商品IDごと)
public class BillingManager {
    /**
     * A purchase with several product ids is stored once per id; getPurchases and getSubscriptions
     * drop the repeats.
     */
    private final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();
    private final Map<String, ProductDetails> productDetailsMap = new LinkedHashMap<>();

    public BillingManager() {
    }

    // 起動時の購入情報で在庫を作り直す
    public void loadPurchases(List<Purchase> purchases) throws JSONException {
        // Only purchases are reset; product details stay until clearProductDetails is called.
        purchaseMap.clear();
        for (Purchase purchase : purchases) {
            addPurchase(purchase);
        }
    }

    public void addPurchase(Purchase purchase) {
        // A later purchase for the same id replaces the earlier value but keeps that id's original
        // position in the LinkedHashMap.
        for (String productId : purchase.getProducts()) {
            purchaseMap.put(productId, purchase);
        }
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    // 在庫にある商品ID(商品詳細の取得対象)
    public Iterable<String> getProductIds() {
        // Returns a copy, so callers can iterate while purchases are added.
        return new ArrayList<>(purchaseMap.keySet());
    }

    public void addProductDetails(List<ProductDetails> details) {
        for (ProductDetails detail : details) {
            productDetailsMap.put(detail.getProductId(), detail);
        }
    }

    public void clearProductDetails() {
        productDetailsMap.clear();
    }

    public List<Purchase> getPurchases() {
        List<Purchase> ret = new ArrayList<>();
        for (Purchase purchase : purchaseMap.values()) {
            // Removes the repeated entries of a multi-product purchase. For example, a purchase
            // filed under ids a and b appears once, at the position of its first id.
            if (!ret.contains(purchase)) {
                ret.add(purchase);
            }
        }
        return ret;
    }

    public List<String> getOwnedSkus() {
        return new ArrayList<>(purchaseMap.keySet());
    }

    public boolean isOwned(String sku) {
        return purchaseMap.containsKey(sku);
    }

    // "subs" or "inapp"
    public String getSkuType(String sku) {
        ProductDetails detail = productDetailsMap.get(sku);
        if (detail != null) {
            return detail.getProductType();
        }
        // Fallback when no details are known: "sbsc_month" is treated as "subs" and "skin01" as
        // "inapp".
        return sku.startsWith("sbsc") ? "subs" : "inapp";
    }

    public List<String> getSubscriptionPids() {
        List<String> ret = new ArrayList<>();
        for (String sku : purchaseMap.keySet()) {
            if (getSkuType(sku).equals("subs")) {
                ret.add(sku);
            }
        }
        return ret;
    }

    public List<Purchase> getSubscriptions() {
        List<Purchase> ret = new ArrayList<>();
        for (String sku : getSubscriptionPids()) {
            Purchase purchase = purchaseMap.get(sku);
            if (!ret.contains(purchase)) {
                ret.add(purchase);
            }
        }
        return ret;
    }
}
