/*
 * Tests local and GCM push notifications. NotificationUtils queues local pushes, pausing the game
 * starts LocalNotificationService with their texts and times as parallel arrays, the service posts
 * each at its time, and resuming the game clears the status bar and stops the service. Setup
 * drains the service and activity records left by activity startup and turns the BUILD switch on,
 * so a queued push is sent unless a test turns it off. The last tests cover GCM registration and
 * message display and the push dialog's buttons.
 */
package com.minelor.spartanwar.utils.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.TestLogs;
import com.minelor.spartanwar.utils.common.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String TEXTS = LocalNotificationService.KEY_NOTIFICATION_CONTENTS;
    private static final String TIMES = LocalNotificationService.KEY_NOTIFICATION_TIMES;
    private ActivityController<GameActivity> game;
    private ShadowContextWrapper app;
    private ShadowNotificationManager bar;

    @Before
    public void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        app = shadowOf(game.get().getApplication());
        // Discards records from setup so that later reads see only this test's services and
        // activities.
        app.getNextStoppedService();
        app.clearNextStartedActivities();
        bar = shadowOf((NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationUtils.setLocalPushSwitch("BUILD", true);
    }

    /**
     * Returns the intent of the service started by pausing, or null when no service was started.
     */
    private Intent pauseGame() {
        game.pause();
        return app.getNextStartedService();
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void localPushesArePostedWhileTheGameIsAway() throws Exception {
        // t is 300 ms ahead; the first push is already 1 s overdue, and the second must not be
        // posted before t.
        long t = System.currentTimeMillis() + 300;
        NotificationUtils.addLocalPush("built", t - 1300, 1);
        NotificationUtils.addLocalPush("fleet back", t, 2);
        Intent i = pauseGame();
        String[] texts = i.getStringArrayExtra(TEXTS);
        assertEquals(new HashSet<>(Arrays.asList("built", "fleet back")), new HashSet<>(Arrays.asList(texts)));
        Robolectric.buildService(LocalNotificationService.class, i).create().startCommand(0, 1);
        // Polls every 5 ms until both notifications are posted, failing 5 s after t.
        for (long end = t + 5000; bar.size() < 2; Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        assertTrue(System.currentTimeMillis() >= t);
        for (int k = 0; k < 2; k++) {
            // Ids start at 200 and follow the order of the texts array, so 201 carries texts[1];
            // each shows the title Game and opens GameActivity when tapped.
            Notification n = bar.getNotification(200 + k);
            assertEquals("Game", text(n, Notification.EXTRA_TITLE));
            assertEquals(texts[k], text(n, Notification.EXTRA_TEXT));
            assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Resuming must clear every posted notification and stop the service.
        game.resume();
        assertEquals(0, bar.size());
        assertEquals(LocalNotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aSecondStartReplacesTheEarlierPushes() throws Exception {
        long t = System.currentTimeMillis() + 300;
        // The first start queues three pushes, with the last one a minute away. The second start,
        // carrying only "a" at t, must replace them; the service stops itself once that is posted,
        // and the extra 200 ms shows nothing else arrives.
        Intent first = new Intent().putExtra(TEXTS, new String[]{"a", "b", "c"}).putExtra(TIMES, new long[]{t, t, t + 60000});
        ServiceController<LocalNotificationService> s =
                Robolectric.buildService(LocalNotificationService.class, first).create().startCommand(0, 1);
        s.withIntent(new Intent().putExtra(TEXTS, new String[]{"a"}).putExtra(TIMES, new long[]{t})).startCommand(0, 2);
        for (long end = t + 5000; !shadowOf(s.get()).isStoppedBySelf(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        Thread.sleep(200);
        assertEquals(1, bar.size());
    }

    @Test
    public void bothSwitchesOffStartNothing() {
        NotificationUtils.addLocalPush("x", 0, 1);
        Intent i = pauseGame();
        // The switches change after the intent is built, so the service's own check at start is
        // what is tested: it returns START_NOT_STICKY, stops itself, and the next pause starts no
        // service.
        NotificationUtils.setLocalPushSwitch("BUILD", false);
        NotificationUtils.setLocalPushSwitch("OTHER", true);
        LocalNotificationService s = Robolectric.buildService(LocalNotificationService.class, i).create().get();
        assertEquals(Service.START_NOT_STICKY, s.onStartCommand(i, Service.START_FLAG_REDELIVERY, 1));
        assertTrue(shadowOf(s).isStoppedBySelf());
        game.resume();
        assertNull(pauseGame());
    }

    @Test
    public void cancelRemovesEveryEntryWithTheIdAndCancelAllEveryEntry() {
        NotificationUtils.addLocalPush("a", 1000, 7);
        NotificationUtils.addLocalPush("b", 2000, 8);
        NotificationUtils.addLocalPush("c", 3000, 7);
        // Cancelling id 7 removes both "a" and "c", leaving only "b"; after cancelAllLocalPush,
        // pausing starts no service.
        NotificationUtils.cancelNotification(7);
        assertArrayEquals(new String[]{"b"}, pauseGame().getStringArrayExtra(TEXTS));
        game.resume();
        NotificationUtils.cancelAllLocalPush();
        assertNull(pauseGame());
    }

    @Test
    public void pushMessagesRegisterAndShowInTheStatusBar() throws Exception {
        // trackLogin is expected to register with GCM and hand the id that register returns to the
        // engine through callRegisterGcmId.
        CommonUtils.runOnGLThread(() -> CommonUtils.trackLogin("u", "i"));
        TestLogs.awaitEngine("callRegisterGcmId(" + GoogleCloudMessaging.getInstance(null).register("s") + ")", 1);
        // The HTML is stripped to "Fleet home", and the url extra makes a tap open an ACTION_VIEW
        // intent for it; a message without a url opens GameActivity instead.
        Intent m = new Intent().putExtra("message", "<b>Fleet</b> home").putExtra("url", "http://g.example/news");
        Robolectric.buildService(GcmMessageListenerService.class, m).create().startCommand(0, 1);
        Notification n = bar.getAllNotifications().get(0);
        assertEquals("Game", text(n, Notification.EXTRA_TITLE));
        assertEquals("Fleet home", text(n, Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://g.example/news", tap.getDataString());
        Robolectric.buildService(GcmMessageListenerService.class, new Intent().putExtra("message", "Maintenance")).create().startCommand(0, 1);
        n = bar.getAllNotifications().get(bar.size() - 1);
        assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushDialogOpensItsUrlOrHasOnlyOk() {
        // With a url, OK opens it; with a blank url the negative button is hidden and OK starts
        // nothing.
        AlertDialog d = NotificationUtils.createAlertDialog(game.get(), "news", "http://g.example/");
        d.show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://g.example/", app.getNextStartedActivity().getDataString());
        d = NotificationUtils.createAlertDialog(game.get(), "news", " ");
        d.show();
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedActivity());
    }
}
