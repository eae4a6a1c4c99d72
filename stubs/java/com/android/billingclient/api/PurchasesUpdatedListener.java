// Stand-in for Google Play Billing Library (com.android.billingclient) listener: told of purchase results (the stand-in only ever reports USER_CANCELED).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
