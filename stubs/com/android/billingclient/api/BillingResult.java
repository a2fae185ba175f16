/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), with only the members the
 * app calls. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

/** A response code: 0 OK, 1 cancelled by the user. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
