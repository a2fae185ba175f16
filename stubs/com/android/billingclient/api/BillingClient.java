/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), with only the members the
 * app calls. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store that always answers unpaid: setup succeeds, "upgrade" and "upgrade_discount" have a
 * price, a billing flow ends cancelled by the user, and a purchases query finds none. Only a
 * test's own call to {@link #setNextPurchase} makes the next billing flow end with that purchase.
 * Answers arrive on the main thread after a round trip to the store's service.
 */
public class BillingClient {
    private static final String[][] CATALOGUE = {{"upgrade", "$1.99"}, {"upgrade_discount", "$0.99"}};
    private static final long LATENCY_MS = 200;
    private static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the next billing flow ends paid with this purchase. */
    public static void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /**
     * Answers setup OK after 200 ms without connecting to Google Play, and never reports a
     * disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        answer(() -> stateListener.onBillingSetupFinished(new BillingResult(0)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (String[] item : CATALOGUE) {
                if (item[0].equals(product.productId)) found.add(new ProductDetails(item[1]));
            }
        }
        answer(() -> responseListener.onProductDetailsResponse(new BillingResult(0), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        answer(() -> responseListener.onQueryPurchasesResponse(new BillingResult(0), purchases));
    }

    /**
     * Ignores the activity and params and shows no purchase screen, where the real client opens
     * Google Play's purchase flow. Unless a purchase was set, the listener gets code 1 (user
     * cancelled) with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = nextPurchase;
        nextPurchase = null;
        if (purchase == null) {
            answer(() -> listener.onPurchasesUpdated(new BillingResult(1), null));
        } else {
            owned.add(purchase);
            answer(() -> listener.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase)));
        }
        return new BillingResult(0);
    }

    private void answer(Runnable answer) {
        handler.postDelayed(answer, LATENCY_MS);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
