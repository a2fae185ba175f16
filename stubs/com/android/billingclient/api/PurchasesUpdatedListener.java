/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), with only the members the
 * app calls. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
