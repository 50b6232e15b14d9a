// Stand-in for Google Play Billing's BillingResult.
package com.android.billingclient.api;

/**
 * This stub has no newBuilder(), unlike Play Billing.
 */
public class BillingResult {
    private final int code;
    private final String msg;

    BillingResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getResponseCode() { return code; }
    public String getDebugMessage() { return msg; }
}
