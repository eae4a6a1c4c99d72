// Stand-in for Google Play Billing Library (com.android.billingclient) listener: receives the product details a query finds.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
