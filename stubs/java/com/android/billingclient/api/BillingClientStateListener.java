// Stand-in for Google Play Billing Library (com.android.billingclient) listener: told when the (always available) billing service is connected.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
