/*
 * Starts a GameActivity end to end and checks that billing, the GL thread and the engine callbacks
 * all come up, and that tearing the activity down reverses them. The billing test store is reset
 * first so readiness reflects this run only. Engine calls are awaited by count through TestLogs,
 * because they arrive asynchronously on the GL thread.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.minelor.spartanwar.consts.GameConfig;
import com.minelor.spartanwar.utils.common.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {

    @Test
    public void startsEveryPartAndForwardsItsLifecycle() throws Exception {
        BillingClient.resetTestStore();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // Runs work posted during setup, such as the billing connection, before readiness is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameConfig.isSupportGoogleBilling());
        assertTrue(activity.payManager.isReady("test"));

        // A no-op task on the GL thread proves that thread is running before the test waits for
        // engine calls.
        CountDownLatch ran = new CountDownLatch(1);
        CommonUtils.runOnGLThread(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // awaitEngine waits until at least the given number of matching calls has been logged.
        TestLogs.awaitEngine("callLuaOnResume()", 1);
        TestLogs.awaitEngine("initJNI()", 4);

        // Pause must reach Lua, and destroy must release billing, so isReady turns false.
        controller.pause().stop().destroy();
        TestLogs.awaitEngine("callLuaOnPause()", 1);
        TestLogs.awaitEngine("releaseJNI()", 3);
        assertFalse(activity.payManager.isReady("test"));
    }
}
