/*
 * An immutable pair given to MainActivity.launchPurchase, which reads productType to decide
 * whether an offer token is needed.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

// 購入手続きに使う商品詳細と商品タイプ("inapp" / "subs")
public class ProductItem {
    public final ProductDetails productDetails;
    public final String productType;

    public ProductItem(ProductDetails productDetails, String productType) {
        this.productDetails = productDetails;
        this.productType = productType;
    }
}
