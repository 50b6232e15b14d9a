// Stand-in for Google Play Billing's BillingClient: an in-memory store that answers unpaid, on the
// main looper; only a test's static calls add products or pay for the next purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType { String INAPP = "inapp"; }

    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNext;
    private static int orders;

    public static void addTestProduct(String sku, String price) { catalogue.put(sku, price); }
    public static void payNextPurchase() { payNext = true; }

    public static void resetTestStore() { catalogue.clear(); owned.clear(); payNext = false; }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pending;

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public Builder enablePendingPurchases() { pending = true; return this; }

        public BillingClient build() {
            if (listener == null || !pending) {
                throw new IllegalArgumentException("needs a listener and pending purchases");
            }
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

    /**
     * Always reports setup OK on the next main-looper turn and never disconnects, unlike the
     * library, which binds to the Play service and can fail or drop.
     */
    public void startConnection(BillingClientStateListener l) {
        main.post(() -> {
            ready = true;
            l.onBillingSetupFinished(ok());
        });
    }

    public boolean isReady() { return ready; }
    public void endConnection() { ready = false; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        main.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.skus) {
                if (catalogue.containsKey(sku)) found.add(new SkuDetails(sku, catalogue.get(sku)));
            }
            l.onSkuDetailsResponse(ok(), found);
        });
    }

    /**
     * No purchase screen here: without payNextPurchase the listener gets USER_CANCELED with a null
     * list, where the library opens the Play purchase flow for the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payNext) {
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            payNext = false;
            int n = ++orders;
            Purchase p = new Purchase(params.sku.getSku(), "GPA.0000-" + n, "token-" + n);
            owned.put(p.getPurchaseToken(), p);
            main.post(() -> listener.onPurchasesUpdated(ok(), new ArrayList<>(List.of(p))));
        }
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String t = params.token;
        main.post(() -> l.onConsumeResponse(owned.remove(t) != null ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), t));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        main.post(() -> l.onQueryPurchasesResponse(ok(), new ArrayList<>(owned.values())));
    }
}
