// Stand-in for Google Play Billing's BillingFlowParams.
package com.android.billingclient.api;

/**
 * build() here skips Play Billing's SkuDetails-set check.
 */
public class BillingFlowParams {
    SkuDetails sku;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();
        public Builder setSkuDetails(SkuDetails v) { p.sku = v; return this; }
        public BillingFlowParams build() { return p; }
    }
}
