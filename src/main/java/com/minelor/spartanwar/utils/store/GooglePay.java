/*
 * Wraps the Play Billing client for one-time in-app products. buyItem looks up the product's
 * details and opens the purchase screen, and the client's update listener puts each completed
 * purchase into a shared queue. The head of that queue goes to native verifyPurchase on the GL
 * thread. When the game later calls comfirOrder, the head is consumed and removed, and the next
 * entry is sent, so purchases are verified one at a time in arrival order. Connection setup also
 * loads display prices into the activity's map, and readiness and failures reach PayManager
 * through onPayEvent.
 */
package com.minelor.spartanwar.utils.store;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minelor.GamePlatformExt.PlatformExtInterface;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.consts.GameConfig;
import com.minelor.spartanwar.thirdparty.firebase.FirebaseUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements PayInterface {
    final public String TAG = "PAY_MODEL:GooglePay";

    /**
     * Taken from the static GameActivity.gameActivity in the constructor, so the activity must
     * exist before GooglePay is built.
     */
    public GameActivity activity = null;
    /**
     * Set only by init. onPayEvent dereferences it, so init must run before any billing callback
     * reports an event.
     */
    public PayManager payManager = null;
    private BillingClient billingClient = null;
    /**
     * Purchases waiting for verification and consumption, in arrival order. Index 0 is the entry
     * currently handed to native verification. handlePurchase and queryPurchasesAsync append to
     * it, and comfirOrder removes from the front.
     */
    public ArrayList<Purchase> mPurchaseQueue = new ArrayList<Purchase>();

    public GooglePay() {
        activity = GameActivity.gameActivity;
        // purchasesUpdatedListener is a field initializer, and Java runs those before the
        // constructor body, so it is already non-null here even though it is declared further
        // down. Enabling pending purchases lets such purchases reach the listener, where
        // handlePurchase drops any that are not PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    @Override
    public void buyItem(String sku) {
        // The purchase screen needs a SkuDetails object rather than a bare id, so the single INAPP
        // sku is looked up first and the flow is launched from the callback.
        List<String> arrayProductName = new ArrayList<>();
        arrayProductName.add(sku);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(arrayProductName).setType(BillingClient.SkuType.INAPP);
        this.billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Both null cases report PAY_FAILED, which PayManager turns into a native
                // transactionFailed, so the game is not left waiting.
                if (billingResult == null) {
                    onPayEvent(PayManager.PAY_FAILED, "buyItem:onSkuDetailsResponse: null BillingResult");
                    return;
                }

                if (skuDetailsList == null) {
                    onPayEvent(PayManager.PAY_FAILED, "buyItem:onSkuDetailsResponse: null skuDetailsList");
                    return;
                }

                int code = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                // An OK result with an empty list skips the loop: no flow starts and no PAY_FAILED
                // is sent.
                if (code == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "buyItem:onSkuDetailsResponse:responseCode：" +"====="+code+"=========="+msg);

                    for (SkuDetails skuDetails : skuDetailsList) {
                        buyItemImp(skuDetails);
                    }
                } else {
                    onPayEvent(PayManager.PAY_FAILED, "buyItem:onSkuDetailsResponse:responseCode：" +"====="+code+"=========="+msg);
                }
            }
        });
    }

    /**
     * The outcome of the purchase arrives later through purchasesUpdatedListener. The
     * BillingResult returned here is only logged.
     */
    public void buyItemImp(SkuDetails skuDetails) {
        Log.d(TAG, "buyItemImp:isReady:" + isReady());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // Launch the billing flow
        BillingResult billingResult = this.billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d(TAG, "buyItemImp:responseCode:" + billingResult.getResponseCode()  + ", isReady:" + isReady());
    }

    /**
     * Consumes the head purchase, drops it, and sends the new head for verification. An empty
     * queue is a no-op. Any exception is printed and swallowed.
     */
    @Override
    public void comfirOrder() {
        try {
            if (mPurchaseQueue.size() > 0) {
                // consumePayment works asynchronously and keeps its own reference to the purchase.
                // Removing the entry right after the call does not affect the pending consume.
                consumePayment(mPurchaseQueue.get(0));
                mPurchaseQueue.remove(0);
                verifyNextOrder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Consumes the purchase and, if the payment was confirmed, records the purchase events.
    void consumePayment(final Purchase purchase) {
        // Consuming the purchase token lets the same one-time product be bought again. The result
        // arrives in the listener below.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Purchase events are recorded only when the consume succeeded and the native
                // verdict, stored in StoreUtils.PAYMENT_STATUS by ConfirmTransactionCompleted, was
                // positive.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && StoreUtils.PAYMENT_STATUS) {
                    FirebaseUtils.logPurchaseEvent();
                    try {
                        Currency currency = Currency.getInstance("USD");
                        // The price comes from GameConfig, keyed by the purchase's first sku, and
                        // is logged as USD.
                        activity.fbEventLogger.logPurchase(BigDecimal.valueOf(GameConfig.getEventPrice(purchase.getSkus().get(0)).doubleValue()), currency);
                    } catch (Exception e) {
                        Locale locale = Locale.getDefault();
                        Currency currency = Currency.getInstance(locale);
                    }
                    JSONObject logInfo = new JSONObject();
                    try {
                        logInfo.put("Type", "TrackPurchase");
                        logInfo.put("Sku", purchase.getSkus().get(0));
                        logInfo.put("Price", GameConfig.getEventPrice(purchase.getSkus().get(0)));
                        logInfo.put("Number", 1);
                        PlatformExtInterface.getInstance().RecordGameInfo(logInfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "consumePayment success");
                } else {
                    Log.d(TAG, "consumePayment failed PAYMENT_STATUS:" + StoreUtils.PAYMENT_STATUS + ", errorCode:" + billingResult.getResponseCode() );
                }
                // Reset after every consume response, so a rejected verdict affects only the order
                // that was just consumed.
                StoreUtils.PAYMENT_STATUS = true;
            }
        };
        this.billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Only PURCHASED entries are queued. PENDING and other states are ignored here.
     */
    public void handlePurchase(Purchase purchase) {
        Log.d(TAG, "handlePurchase PurchaseState:" + purchase.getPurchaseState());
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            this.mPurchaseQueue.add(purchase);
            // verifyNextOrder submits whatever is at index 0. That is this purchase only if the
            // queue was empty before the add.
            verifyNextOrder();
        }
    }

    @Override
    public boolean init(PayManager payManager) {
        Log.d(TAG, "init");
        this.payManager = payManager;
        startConnection();

        return true;
    }

    @Override
    public boolean isReady() {
        return this.billingClient.isReady();
    }

    public void onPayEvent(int result, String msg) {
        this.payManager.onPayEvent(result, msg);
    }

    public void onPurchasesUpdatedImp(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // An OK code with a null list fails this test and is not USER_CANCELED, so it ends in the
        // last branch and reports PAY_FAILED.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            onPayEvent(PayManager.PAY_FAILED, "onPurchasesUpdatedImp USER_CANCELED");
        } else {
            onPayEvent(PayManager.PAY_FAILED, "onPurchasesUpdatedImp BillingResponseCode:" + responseCode + ", msg:" + billingResult.getDebugMessage());
        }
    }

    /**
     * Routes every purchase update, from this app's flows, into onPurchasesUpdatedImp.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
           onPurchasesUpdatedImp(billingResult, purchases);
        }
    };

    @Override
    public void queryPurchasesAsync() {
        // Restores owned in-app purchases, for example ones left unconsumed by an earlier session.
        // Each one is appended without a state check, then verification of the head starts. A
        // failed query is only logged.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Log.d(TAG, "queryPurchasesAsync was successful. size:" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        mPurchaseQueue.add(purchase);
                    }

                    // PayManager.onPayEvent has no case for QUERY_PURCHASES_COMPLETE, so this
                    // event causes no action there.
                    payManager.onPayEvent(PayManager.QUERY_PURCHASES_COMPLETE, "");
                    verifyNextOrder();
                } else {
                    Log.d(TAG, "queryPurchasesAsync was failed. error:" + billingResult.getResponseCode());
                }
            }
        });
    }

    public void querySkuDetailAsync(String sku) {
        List<String> skuList = new ArrayList<> ();
        skuList.add(sku);
        querySkuDetailsAsync(skuList);
    }

    /**
     * Fills GameActivity.gameActivity.mHashMap with sku to formatted price string, which
     * StoreUtils.getProductPrice later reads. Non-OK and null results only log and leave the map
     * unchanged.
     */
    public void querySkuDetailsAsync(List<String> skuList) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            Log.i(TAG, "onSkuDetailsResponse: null BillingResult");
                            return;
                        }

                        if (skuDetailsList == null) {
                            Log.i(TAG, "onSkuDetailsResponse: null skuDetailsList");
                            return;
                        }

                        int responseCode = billingResult.getResponseCode();
                        String msg = billingResult.getDebugMessage();
                        Log.i(TAG, "onSkuDetailsResponse:responseCode:" + responseCode + ", msg:" + msg);
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                GameActivity.gameActivity.mHashMap.put(sku, price);
                            }
                        }
                    }
                });
    }

    @Override
    public void release() {
        Log.i(TAG, "endConnection");
        // The connection is ended only while the client reports ready.
        if (this.billingClient.isReady()) {
            this.billingClient.endConnection();
        }
    }

    public void startConnection() {
        // On OK setup this marks Google billing as supported, requests prices for every sku in the
        // activity's list, and reports INIT_COMPLETE "true". A disconnect marks billing
        // unsupported and reports "false". A failed setup is only logged, so no INIT_COMPLETE
        // event is sent in that case.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    GameConfig.setSupportGoogleBilling(true);

                    List<String> skuList = new ArrayList<> ();
                    for(int cnt=0; cnt<GameActivity.gameActivity.skuList.size(); cnt++) {
                        // The activity's list is cast entry by entry into a typed List<String>, so
                        // a non-String entry would throw ClassCastException here.
                        String sku = (String) GameActivity.gameActivity.skuList.get(cnt);
                        skuList.add(sku);
                    }
                    querySkuDetailsAsync(skuList);
                    onPayEvent(PayManager.INIT_COMPLETE, "true");
                    Log.d(TAG, "onBillingSetupFinished true");
                } else {
                    Log.d(TAG, "onBillingSetupFinished false:" + billingResult.getResponseCode() + ", msg:" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                GameConfig.setSupportGoogleBilling(false);
                onPayEvent(PayManager.INIT_COMPLETE, "false");
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Hands the head's original JSON, signature and first sku to native verifyPurchase on the GL
     * view's thread. The runnable reads mPurchaseQueue.get(0) when it runs, not when it is queued,
     * so it sends whatever is at the head at that moment.
     */
    public void verifyNextOrder() {
        if (mPurchaseQueue.size()> 0) {
            GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    StoreUtils.verifyPurchase(mPurchaseQueue.get(0).getOriginalJson(), mPurchaseQueue.get(0).getSignature(), mPurchaseQueue.get(0).getSkus().get(0));
                }
            });

        }
    }
}
