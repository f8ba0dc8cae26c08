// Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing is not served here, and no store
// can be reached). It answers unpaid: no purchases, and a purchase flow that billing can't take. Only a test's
// own call, grantPurchaseForTesting, makes a purchase (revokePurchasesForTesting takes it back); nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> GRANTED = new ArrayList<>();

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the store answers that the product was bought. */
    public static void grantPurchaseForTesting(String sku) {
        GRANTED.add(new Purchase(sku));
    }

    /** For tests only: the store answers unpaid again. */
    public static void revokePurchasesForTesting() {
        GRANTED.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK, posted to the main looper, while the library reports the result
        // of binding to the store.
        new Handler(Looper.getMainLooper()).post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(GRANTED));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Always BILLING_UNAVAILABLE here, while the library opens the store's purchase screen.
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    /** The listener would hear of purchases that a flow completes; no flow completes here. */
    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
