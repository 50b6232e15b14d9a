// Stand-in for Google Play Billing's ConsumeParams.
package com.android.billingclient.api;

/**
 * build() here skips Play Billing's purchase-token check.
 */
public class ConsumeParams {
    String token;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ConsumeParams p = new ConsumeParams();
        public Builder setPurchaseToken(String v) { p.token = v; return this; }
        public ConsumeParams build() { return p; }
    }
}
