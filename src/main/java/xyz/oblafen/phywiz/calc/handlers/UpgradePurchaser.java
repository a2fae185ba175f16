/*
 * Wraps a Play Billing client for one in-app product, whose id is "upgrade" or, when the
 * discounted flag is set, "upgrade_discount". Callers first call connectBilling, whose listener
 * reports setup and disconnection to the UpgradeCallbacks delegate. After setup succeeds they can
 * query the product details, pass the result to launchPurchaseFlow, and check ownership with
 * queryPurchases. Purchase outcomes arrive in onPurchasesUpdated, because the instance is the
 * client's purchases listener, and go to the same delegate.
 */
package xyz.oblafen.phywiz.calc.handlers;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import kotlin.NotImplementedError;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Handles in-app purchases of the upgrade product using Google Play Billing
 */
public final class UpgradePurchaser implements BillingClientStateListener, PurchasesUpdatedListener {
    private final Activity activity;
    private final UpgradeCallbacks delegate;
    private final boolean discounted;
    private BillingClient billingClient;

    /**
     * Fixed at construction from discounted; queryUpgradeProduct asks only for this id.
     */
    private final String productId;

    public static final UpgradeCallbacks getDelegate(UpgradePurchaser purchaser) {
        return purchaser.delegate;
    }

    /**
     * On response code 0, only the first returned ProductDetails is passed to the callback; on any
     * other code the callback is never invoked.
     */
    private static final void onProductDetailsReceived(Function1 onUpgradeProductReceived, BillingResult billingResult, List productDetailsList) {
        if (billingResult.getResponseCode() == 0) {
            // The product details query was successful.
            Object productDetails = productDetailsList.get(0);
            onUpgradeProductReceived.invoke(productDetails);
        }
    }

    /**
     * Reports true if any owned purchase lists either upgrade id, whichever id this instance uses.
     * A failed query also reports false, so the callback gets the same value for failure and for
     * not owning.
     */
    private static final void onPurchasesQueried(Function1 callback, BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == 0) {
            // Successfully queried purchases.
            boolean hasUpgrade = false;
            for (Object element : (Iterable) purchases) {
                Purchase purchase = (Purchase) element;
                if (purchase.getProducts().contains("upgrade") || purchase.getProducts().contains("upgrade_discount")) {
                    hasUpgrade = true;
                    break;
                }
            }

            callback.invoke(hasUpgrade);
        } else {
            // Query failed.
            callback.invoke(false);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Success needs both code 0 and a non-null purchase list. Code 1 is treated as a cancel,
        // and every other outcome, including code 0 with a null list, goes to onFailure.
        if (billingResult.getResponseCode() == 0 && list != null) {
            // Purchase successful.
            delegate.onSuccess();
        }
        else if (billingResult.getResponseCode() == 1) {
            // Purchase canceled.
            delegate.onCancelled();
        } else {
            // Handle failure
            delegate.onFailure();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        String reason = "Not yet implemented";
        throw new NotImplementedError("An operation is not implemented: " + reason);
    }

    @Override
    public void onBillingServiceDisconnected() {
        String reason = "Not yet implemented, Add retry logic";
        throw new NotImplementedError("An operation is not implemented: " + reason);
    }

    public UpgradePurchaser(Activity activity, UpgradeCallbacks delegate, boolean discounted) {
        this.activity = activity;
        this.delegate = delegate;
        this.discounted = discounted;

        // Registering this instance as the listener is what routes the results of
        // launchPurchaseFlow to onPurchasesUpdated.
        BillingClient billingClient = BillingClient.newBuilder(this.activity).setListener(this).enablePendingPurchases().build();
        this.billingClient = billingClient;
        productId = !discounted ? "upgrade" : "upgrade_discount";
    }


    /**
     * The query and purchase methods use the same client, so this must run and report
     * onSetupSuccess first. The anonymous listener below, not the class's own
     * BillingClientStateListener methods, receives the setup result.
     */
    public final void connectBilling() {
        //Start the connection after initializing the billing client
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                //Use the billingResult to check billing client setup was successful
                if (responseCode == 0) {
                    delegate.onSetupSuccess();
                } else {
                    delegate.onSetupFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                delegate.onServiceDisconnected();
            }
        });
    }

    // Query product details for the upgrade product
    public final void queryUpgradeProduct(Function1 onUpgradeProductReceived) {
        // Product type "inapp" requests a one-time product rather than a subscription.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(CollectionsKt.listOf(product)).build();

        ProductDetailsResponseListener listener = (billingResult, productDetailsList)
                -> onProductDetailsReceived(onUpgradeProductReceived, billingResult, productDetailsList);
        // The answer arrives asynchronously through onProductDetailsReceived, not as a return
        // value.
        billingClient.queryProductDetailsAsync(params, listener);
    }

    public final void queryPurchases(Function1 callback) {
        // Asks for all in-app purchases the account owns; filtering to the upgrade ids happens in
        // onPurchasesQueried.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();

        PurchasesResponseListener listener = (billingResult, purchases)
                -> onPurchasesQueried(callback, billingResult, purchases);

        billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    /**
     * Expects the ProductDetails delivered by queryUpgradeProduct. The outcome is reported later
     * through onPurchasesUpdated, not by this call.
     */
    public final void launchPurchaseFlow(ProductDetails productDetails) {
        List productDetailsParamsList = CollectionsKt.listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Implemented by the caller: the setup and disconnect methods are called from connectBilling,
     * the other three from onPurchasesUpdated.
     */
    public interface UpgradeCallbacks {
        void onFailure();
        void onCancelled();
        void onSuccess();
        void onServiceDisconnected();
        void onSetupFailed();
        void onSetupSuccess();
    }
}
