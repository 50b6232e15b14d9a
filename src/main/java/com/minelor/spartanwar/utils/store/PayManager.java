/*
 * Fronts a PayInterface backend, always a GooglePay created in the constructor, and lets each call
 * through only when the backend reports ready, logging that check. Backend results come back
 * through onPayEvent, where PAY_FAILED is passed to native code as a cancelled transaction.
 */
package com.minelor.spartanwar.utils.store;

import android.util.Log;

import com.minelor.spartanwar.GameActivity;

public class PayManager {
    public static final String TAG = "PAY_MODEL:PayManager";
    /**
     * Event codes the backend passes to onPayEvent.
     */
    public static final int INIT_COMPLETE = 0;
    public static final int QUERY_PURCHASES_COMPLETE = 1;
    public static final int PAY_FAILED = 2;

    public PayInterface handler = null;
    public GameActivity activity = null;

    public PayManager(GameActivity activity) {
        this.activity = activity;
        handler = new GooglePay();
    }

    public void buyItem(String sku) {
        if (isReady("buyItem")) {
            this.handler.buyItem(sku);
        }
    }

    public void comfirOrder() {
        if (isReady("comfirOrder")) {
            this.handler.comfirOrder();
        }
    }

    public boolean init() {
        boolean ret = false;
        // The backend is initialised only while it is not yet ready. If it is already connected,
        // the call returns true without touching it.
        if (!isReady("init")) {
            if (this.handler != null) {
                ret = this.handler.init(this);
                Log.d(TAG, "init:" + ret);
            } else {
                Log.d(TAG, "init:" + ret + " handler = null");
            }
        } else {
            Log.d(TAG, "alreay init");
            ret = true;
        }

        return ret;
    }

    public void initComplete(String result) {
        if (result.equals("true")) {

        }
    }

    public boolean isReady(String api) {
        boolean ret = false;
        if (this.handler != null) {
            ret = this.handler.isReady();
        }

        Log.i(TAG, "isReady : " + api + ", " + ret);
        return ret;
    }

    public void onPayEvent(int msg, String data) {
        // Only INIT_COMPLETE and PAY_FAILED are handled. QUERY_PURCHASES_COMPLETE and any other
        // code fall through with no action.
        switch (msg) {
            case INIT_COMPLETE:
                initComplete(data);
            break;
            case PAY_FAILED:
                payFailed(data);
            break;
        }
    }

    public void payFailed(String msg) {
        Log.d(TAG, "payFailed:" + msg);
        // Always reports isCancelled = true, whatever caused the failure, including user
        // cancellation, lookup errors and billing error codes.
        StoreUtils.transactionFailedCall(true);
    }

    public void queryPurchasesAsync() {
        if (isReady("queryPurchasesAsync")) {
            this.handler.queryPurchasesAsync();
        }
    }

    public void release() {
        if (isReady("release")) {
            this.handler.release();
        }
    }
}
