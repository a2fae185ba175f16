/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), with only the members the
 * app calls. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
