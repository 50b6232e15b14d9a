/*
 * Tests the Google Play purchase path of StoreUtils and GooglePay against the in-memory
 * BillingClient stub, running Robolectric's main looper by hand. Each test seeds the stub's
 * catalogue, builds GameActivity, buys with or without a paid next purchase, and checks the engine
 * calls, GooglePay's purchase queue and the analytics lines in TestLogs. A queued purchase is sent
 * as verifyPurchase, then ConfirmTransactionCompleted consumes it and may log it.
 */
package com.minelor.spartanwar.utils.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import androidx.core.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.minelor.GamePlatformExt.PlatformExtInterface;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.TestLogs;
import com.minelor.spartanwar.consts.GameConfig;
import com.minelor.spartanwar.consts.PlatformChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {
    private static final String BOUGHT = "logEvent ecommerce_purchase {value=TRUE}";
    private GameActivity game;

    @Before
    public void reset() {
        // The stub's catalogue, owned purchases and paid flag are static and would otherwise carry
        // over between tests.
        BillingClient.resetTestStore();
    }

    private GooglePay start(String... products) {
        for (int i = 0; i < products.length; i += 2) BillingClient.addTestProduct(products[i], products[i + 1]);
        // the game's list arrives after onCreate, before billing answers
        new Handler(Looper.getMainLooper()).post(() -> PlatformExtInterface.getInstance()
                .setProductList("{\"1\":\"gem_100\",\"2\":\"gem_500\"}"));
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return (GooglePay) game.payManager.handler;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Marks the next billing flow paid, buys, and idles so the stub's purchase update is
     * delivered; the purchase just added is the last one in the queue.
     */
    private static Purchase buyPaid(GooglePay pay, String sku) {
        BillingClient.payNextPurchase();
        StoreUtils.buy(sku);
        idle();
        return pay.mPurchaseQueue.get(pay.mPurchaseQueue.size() - 1);
    }

    private static String verify(Purchase p) {
        return "verifyPurchase(" + p.getOriginalJson() + ", " + p.getSignature() + ", " + p.getSkus().get(0) + ")";
    }

    @Test
    public void pricesBuyingAndConfirming() throws Exception {
        GooglePay pay = start("gem_100", "$0.99");
        assertEquals("$0.99", StoreUtils.getProductPrice("gem_100"));
        // A product the store did not return is priced with the billing-not-supported title string
        // rather than a price.
        assertEquals(game.getString(R.string.dialog_title_billing_not_supported), StoreUtils.getProductPrice("gem_500"));

        // No payNextPurchase here, so the stub answers USER_CANCELED and the engine gets
        // transactionFailed(true).
        StoreUtils.buy("gem_100");
        TestLogs.awaitEngine("transactionFailed(true)", 1);

        Purchase p = buyPaid(pay, "gem_100");
        TestLogs.awaitEngine(verify(p), 1);
        StoreUtils.ConfirmTransactionCompleted("1");
        idle();
        assertTrue(TestLogs.messages("FirebaseAnalytics").contains(BOUGHT));
        assertEquals(List.of("logPurchase 0.99 USD"), TestLogs.messages("AppEventsLogger"));
        assertTrue(pay.mPurchaseQueue.isEmpty());
    }

    @Test
    public void queuedPurchasesAreVerifiedAndConsumedInOrder() throws Exception {
        GooglePay pay = start("gem_100", "$0.99", "gem_500", "US$1,004.99");
        Purchase p1 = buyPaid(pay, "gem_100"), p2 = buyPaid(pay, "gem_500");
        // Only the head of the queue is sent for verification; p2 waits until p1 is confirmed.
        TestLogs.awaitEngine(verify(p1), 1);
        assertFalse(TestLogs.engineCalls().contains(verify(p2)));

        // Confirming with "0" still moves on to p2 and sets PAYMENT_STATUS but logs no purchase:
        // only p2's 1004.99 reaches AppEventsLogger afterwards.
        StoreUtils.ConfirmTransactionCompleted("0");
        idle();
        assertTrue(StoreUtils.PAYMENT_STATUS);
        TestLogs.awaitEngine(verify(p2), 1);
        StoreUtils.ConfirmTransactionCompleted("1");
        idle();
        assertEquals(List.of("logPurchase 1004.99 USD"), TestLogs.messages("AppEventsLogger"));
        assertEquals(0.0, GameConfig.getEventPrice("gem_200"), 0);
    }

    @Test
    public void productsGivenAfterBillingIsReadyArePricedWithTheirDecimalMark() throws Exception {
        // Prices cover both decimal marks and grouping: "US$1,299.00" and "1.299,00 €" both parse
        // to 1299.0, "4,99 €" to 4.99 and "¥1,200" to 1200.0, while getProductPrice still returns
        // the store's text.
        start("p1", "$0.99", "p2", "US$1,299.00", "p3", "4,99 €", "p4", "1.299,00 €", "p5", "¥1,200");
        CountDownLatch listed = new CountDownLatch(1);
        // The list is set from the GL thread once billing is already up; the latch waits for that
        // event to run before the main looper is idled.
        game.mGLView.queueEvent(() -> {
            PlatformExtInterface.getInstance().setProductList("{\"1\":\"p1\",\"2\":\"p2\",\"3\":\"p3\",\"4\":\"p4\",\"5\":\"p5\"}");
            listed.countDown();
        });
        assertTrue(listed.await(5, TimeUnit.SECONDS));
        idle();
        assertEquals("4,99 €", StoreUtils.getProductPrice("p3"));
        double[] prices = {0.99, 1299.0, 4.99, 1299.0, 1200.0};
        for (int i = 0; i < prices.length; i++) assertEquals(prices[i], GameConfig.getEventPrice("p" + (i + 1)), 0);
    }

    @Test
    public void failedConsumeLogsNoPurchase() {
        GooglePay pay = start("gem_100", "$0.99");
        buyPaid(pay, "gem_100");
        // Clearing the store drops the owned purchase, so the stub answers the consume with
        // ITEM_NOT_OWNED; the queue is emptied anyway but nothing is logged.
        BillingClient.resetTestStore();
        StoreUtils.ConfirmTransactionCompleted("1");
        idle();
        assertTrue(pay.mPurchaseQueue.isEmpty());
        assertFalse(TestLogs.messages("FirebaseAnalytics").contains(BOUGHT));
        assertTrue(TestLogs.messages("AppEventsLogger").isEmpty());
    }

    @Test
    public void ownedPurchasesAreQueuedOncePerProcess() throws Exception {
        Field started = StoreUtils.class.getDeclaredField("isStart");
        started.setAccessible(true);
        // isStart is static and survives earlier tests in this JVM, so it is forced false before
        // the first start().
        started.set(null, false);
        Purchase p = buyPaid(start("gem_100", "$0.99"), "gem_100");
        GooglePay pay = start();
        StoreUtils.queryNotFinishItem();
        idle();
        StoreUtils.queryNotFinishItem();
        idle();
        // Two queries still leave p queued once, and verifyPurchase has reached the engine for it
        // twice in all.
        assertEquals(List.of(p), pay.mPurchaseQueue);
        TestLogs.awaitEngine(verify(p), 2);
    }

    @Test
    public void unsupportedBillingFailsAtOnceAndShowsDialog6() {
        start();
        GameConfig.setSupportGoogleBilling(false);
        try {
            StoreUtils.buy("gem_100");
            // The failure reaches the engine before any idling, so buy reports it synchronously,
            // while the dialog only shows after the main looper runs.
            assertTrue(TestLogs.engineCalls().contains("transactionFailed(true)"));
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(game.getString(R.string.dialog_title_billing_not_supported), shadowOf(dialog).getTitle());
        } finally {
            GameConfig.setSupportGoogleBilling(true);
        }
    }

    @Test
    public void otherChannelsNeitherBuyNorHavePendingTransactions() throws Exception {
        GooglePay pay = start("gem_100", "$0.99");
        assertTrue(StoreUtils.hasPendingTransaction());
        Field channel = GameConfig.class.getDeclaredField("platformChannel");
        channel.setAccessible(true);
        // Reflection swaps the static channel; the finally block restores gp_android so later
        // tests still use Google Play.
        channel.set(null, "amazon_android");
        try {
            BillingClient.payNextPurchase();
            StoreUtils.buy("gem_100");
            idle();
            assertTrue(pay.mPurchaseQueue.isEmpty());
            assertFalse(StoreUtils.hasPendingTransaction());
        } finally {
            channel.set(null, PlatformChannel.gp_android);
        }
    }

    @Test
    public void wrappersCallTheEngineOnTheGLThread() throws Exception {
        start();
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the GL thread so the wrappers below can only queue their engine calls; seeing
        // none yet proves none ran inline.
        game.mGLView.queueEvent(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        StoreUtils.getSecureNonceCall(true);
        StoreUtils.verifyPurchaseCall("data", "sig", "gem_100");
        StoreUtils.transactionFailedCall(false);
        assertFalse(TestLogs.engineCalls().contains("transactionFailed(false)"));
        hold.countDown();
        TestLogs.awaitEngine("getSecureNonce(true)", 1);
        TestLogs.awaitEngine("verifyPurchase(data, sig, gem_100)", 1);
        TestLogs.awaitEngine("transactionFailed(false)", 1);

        StoreUtils.getPurchaseInformation("42");
        StoreUtils.getPurchaseInformation("abc");
        StoreUtils.getPurchaseInformation("");
        // A non-numeric id is logged as the NumberFormatException text rather than thrown.
        assertEquals(List.of("native get sercure nonce: 42", "java.lang.NumberFormatException: For input string: \"abc\"",
                "native get sercure nonce: 0"), TestLogs.messages("StoreUtils"));
    }
}
