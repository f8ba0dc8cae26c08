// Part of the stand-in for the Play Billing Library 1.x (not served here); see BillingClient.
package com.android.billingclient.api;

/** What to buy; no purchase flow runs here, so it is not kept. */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
