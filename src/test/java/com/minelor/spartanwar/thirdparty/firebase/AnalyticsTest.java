/*
 * Checks that analytics reach Firebase: starting the activity logs app_open, and a game event sent
 * from the GL thread follows it. The piped parameters pair up as key and value, so "a|1|b|2|c"
 * becomes {a=1, b=2}, and the unpaired trailing c is dropped.
 */
package com.minelor.spartanwar.thirdparty.firebase;

import static org.junit.Assert.assertEquals;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.TestLogs;
import com.minelor.spartanwar.utils.common.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void appOpenAndGameEventsReachFirebase() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        CommonUtils.runOnGLThread(() -> CommonUtils.LogFirebaseEvent("lvl", "a|1|b|2|c"));
        // Polls up to 500 times 10 ms apart for both messages; the assertion then requires exactly
        // these two, in this order.
        for (int i = 0; TestLogs.messages("FirebaseAnalytics").size() < 2 && i < 500; i++) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("logEvent app_open {value=TRUE}", "logEvent lvl {a=1, b=2}"), TestLogs.messages("FirebaseAnalytics"));
    }
}
