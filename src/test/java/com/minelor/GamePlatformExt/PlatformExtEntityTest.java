/*
 * Drives the platform extension for achievements and leaderboards inside a Robolectric
 * GameActivity, calling it from the GL thread the way the engine does and reading back each
 * activity it starts for a result. start clears the extension singleton and a GoogleApiClient
 * sign-in flag by reflection before building the activity, so every test gets a fresh instance. gl
 * runs one call on the GL thread, waits for it, idles the main looper and returns the next
 * started-for-result intent. signIn answers a sign-in screen with a result code and returns
 * whatever is started after it, and engine callbacks are checked through TestLogs.
 */
package com.minelor.GamePlatformExt;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.TestLogs;
import com.minelor.spartanwar.utils.common.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlatformExtEntityTest {
    private ActivityController<GameActivity> c;
    private PlatformExtInterface p;

    /**
     * Writes a possibly private field by reflection; passing null as o targets a static field,
     * which is how start clears the singleton and the sign-in flag.
     */
    private static void set(Class<?> k, Object o, String name, Object v) throws Exception {
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    // A fresh extension; signedIn says whether the sign-in screen has already been shown.
    private void start(boolean signedIn) throws Exception {
        set(PlatformExtInterface.class, null, "instance", null);
        set(GoogleApiClient.class, null, "signInStarted", signedIn);
        // The activity is built only after both statics are reset, and p is read after setup, so
        // it is the singleton as it stands once the activity has started.
        c = Robolectric.buildActivity(GameActivity.class).setup();
        p = PlatformExtInterface.getInstance();
    }

    // The engine calls in from its GL thread.
    private IntentForResult gl(Runnable r) throws Exception {
        // The 5 s latch wait fails the test through assertTrue if the GL call never finishes.
        CountDownLatch done = new CountDownLatch(1);
        CommonUtils.runOnGLThread(() -> { r.run(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Work the call posts to the main looper, such as starting an activity, runs only when the
        // looper is idled, so without this the started intent would not be recorded; the return is
        // null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(c.get()).getNextStartedActivityForResult();
    }

    /**
     * Requires the asserted sign-in request (code 9001, SIGN_IN action), feeds it the given result
     * with an empty data intent, then idles so any follow-up the result triggers is recorded. For
     * example, RESULT_OK after ShowAchievement yields the 10010 request, while RESULT_CANCELED
     * yields null.
     */
    private IntentForResult signIn(IntentForResult r, int result) {
        assertEquals(9001, r.requestCode);
        assertEquals("com.google.android.gms.games.SIGN_IN", r.intent.getAction());
        shadowOf(c.get()).receiveResult(r.intent, result, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(c.get()).getNextStartedActivityForResult();
    }

    /**
     * Arrays.asList throws a NullPointerException when the extra is absent, so a missing extra
     * fails the test.
     */
    private static List<String> extra(IntentForResult r, String name) {
        return Arrays.asList(r.intent.getStringArrayExtra(name));
    }

    @Test
    public void signInShowsAchievementsAndLeaderboards() throws Exception {
        start(false);
        // ShowAchievement while signed out opens sign-in first; accepting it opens the
        // achievements screen and sets both engine support flags to 1.
        IntentForResult r = signIn(gl(() -> p.ShowAchievement()), RESULT_OK);
        assertEquals(10010, r.requestCode);
        assertTrue(TestLogs.engineCalls().containsAll(
                Arrays.asList("nativeSetAchievementsupport(1)", "nativeSetLeaderBoardsupport(1)")));
        // Both updates run in one GL call and must then show up in the next screens' extras, as
        // "lb1=7" under scores and "ach1" under unlocked.
        gl(() -> { p.UnlockAchievement("ach1"); p.SubmitLeaderBoard("lb1", 7); });
        r = gl(() -> p.ShowLeaderBoard());
        assertEquals(10011, r.requestCode);
        assertTrue(extra(r, "scores").contains("lb1=7"));
        assertTrue(extra(gl(() -> p.ShowAchievement()), "unlocked").contains("ach1"));
    }

    @Test
    public void cancelledSignInTurnsSupportOff() throws Exception {
        start(false);
        // A cancelled sign-in starts nothing further and sets both engine support flags to 0.
        assertNull(signIn(gl(() -> p.ShowLeaderBoard()), RESULT_CANCELED));
        assertTrue(TestLogs.engineCalls().containsAll(
                Arrays.asList("nativeSetAchievementsupport(0)", "nativeSetLeaderBoardsupport(0)")));
    }

    @Test
    public void refusedIdsAndCallsWhileDisconnectedSendNothing() throws Exception {
        // With the sign-in screen marked as already shown, the first batch runs before any
        // connection and must leave no trace, and the second batch uses ids the extension is
        // expected to refuse.
        start(true);
        gl(() -> { p.UnlockAchievement("early"); p.SubmitLeaderBoard("early", 1); p.ShowAchievement(); });
        gl(() -> { p.UnlockAchievement("fucking1"); p.SubmitLeaderBoard("fuck1", 1); });
        List<String> unlocked = extra(gl(() -> p.ShowAchievement()), "unlocked");
        assertFalse(unlocked.contains("early") || unlocked.contains("fucking1"));
        assertFalse(extra(gl(() -> p.ShowLeaderBoard()), "scores").toString().matches(".*(early|fuck1)=.*"));
    }

    @Test
    public void setProductListAppendsTheValues() throws Exception {
        start(true);
        // The JSON object's values, here sku.a, are expected to be appended to the activity's
        // skuList.
        gl(() -> p.setProductList("{\"a\":\"sku.a\"}"));
        assertTrue(c.get().skuList.contains("sku.a"));
    }

    @Test
    public void destroyCompletesWhenTheHelperStopThrows() throws Exception {
        start(true);
        set(PlatformExtEntity.class, p, "mGameHelper", null);
        // With mGameHelper cleared, stopping the helper throws during teardown, and destroy must
        // still finish.
        c.pause().stop().destroy();
        assertTrue(c.get().isDestroyed());
    }
}
