/*
 * Keeps a stored premium flag in step with Play Billing. The constructor connects at once, and a
 * successful setup queries owned in-app purchases through onPurchasesUpdated. The library also
 * calls onPurchasesUpdated after a purchase flow; it writes the default-preferences "premium"
 * boolean, then passes the response code to the UpdateListener. UpdateListener records that code
 * and forwards it to a PurchasePresenter, and carries the presenter's refresh, purchase and
 * destroy requests back to the client. isPremium reads only the stored flag and never asks
 * billing.
 */
package billing;

import android.app.Activity;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import purchase.PurchasePresenter;

/**
 * Talks to Play Billing for the one product, "premium", and keeps what billing answers in the
 * default preference "premium", which the quote screen and the daily notification read.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public static final String SKU_PREMIUM = "premium";

    private final Activity activity;
    private final BillingClient billingClient;
    private UpdateListener updateListener;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        // setListener(this) routes purchase-flow results into onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // A good setup reaches the listener only through the query's own response
                    // code.
                    queryPurchases();
                } else if (updateListener != null) {
                    // A failed setup is passed on only if a listener is already set; one set later
                    // still reads -1.
                    updateListener.onBillingResult(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (updateListener != null) {
                    // -1 marks the lost connection, the same value UpdateListener holds before any
                    // answer.
                    updateListener.onBillingResult(-1);
                }
            }
        });
    }

    public boolean isPremium() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("premium", false);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A non-OK answer leaves the stored flag as it was, while an OK with an empty list stores
        // false.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            boolean premium = false;
            for (Purchase purchase : purchases) {
                // For purchases of "extra" and then "premium", premium goes false, then true, and
                // |= keeps it true.
                premium |= SKU_PREMIUM.equals(purchase.getSku());
            }
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("premium", premium).apply();
        }
        // Every answer is forwarded after the flag is written, so a presenter reading isPremium
        // sees the new value.
        if (updateListener != null) {
            updateListener.onBillingResult(responseCode);
        }
    }

    /**
     * Carries billing's answers to the presenter, and its requests to billing.
     */
    public class UpdateListener {
        private int responseCode = -1;
        private PurchasePresenter presenter;

        public void setPresenter(PurchasePresenter presenter) {
            this.presenter = presenter;
        }

        /** Billing's answer to the connection and the last query; -1 while it is not connected. */
        public int getResponseCode() {
            return responseCode;
        }

        /**
         * The code is stored before forwarding, so getResponseCode already returns it inside the
         * presenter's handler.
         */
        void onBillingResult(int responseCode) {
            this.responseCode = responseCode;
            if (presenter != null) {
                presenter.onBillingResult(responseCode);
            }
        }

        public void refresh() {
            queryPurchases();
        }

        /** Starts buying premium; what billing answers comes back through onBillingResult. */
        public void purchase() {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSku(SKU_PREMIUM).setType(BillingClient.SkuType.INAPP).build();
            // A non-OK value means no flow opened; the flow's own outcome arrives later through
            // onPurchasesUpdated.
            int launched = billingClient.launchBillingFlow(activity, params);
            // a flow that can't start leaves the connection as it was
            if (launched != BillingClient.BillingResponse.OK && presenter != null) {
                presenter.onBillingResult(launched);
            }
        }

        /**
         * Clearing the presenter first keeps answers that come during or after endConnection from
         * reaching it.
         */
        public void destroy() {
            presenter = null;
            billingClient.endConnection();
        }
    }
}
