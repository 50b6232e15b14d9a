// Stand-in for Google Play Billing's Purchase: a paid purchase of one product.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public interface PurchaseState { int PURCHASED = 1; }

    private final String sku;
    private final String json;
    private final String token;

    Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.token = token;
        try {
            json = new JSONObject().put("productId", sku).put("orderId", orderId)
                    .put("purchaseToken", token).toString();
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    public String getOriginalJson() { return json; }
    public String getSignature() { return "signature-" + token; }
    public String getPurchaseToken() { return token; }
    /**
     * Always PURCHASED here; the library reads the state from the purchase JSON.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public ArrayList<String> getSkus() { return new ArrayList<>(List.of(sku)); }
}
