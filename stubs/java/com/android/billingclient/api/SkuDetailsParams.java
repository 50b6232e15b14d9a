// Stand-in for Google Play Billing's SkuDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    List<String> skus = new ArrayList<>();

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();
        public Builder setSkusList(List<String> v) { p.skus = new ArrayList<>(v); return this; }
        /**
         * Ignores the type here, while Play Billing's params keep it.
         */
        public Builder setType(String type) { return this; }
        public SkuDetailsParams build() { return p; }
    }
}
