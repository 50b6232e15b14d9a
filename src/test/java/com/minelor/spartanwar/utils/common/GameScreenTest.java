/*
 * Exercises the CommonUtils UI features the way Lua calls them, from the GL thread: alert and exit
 * dialogs, keep-screen-on, running on the UI thread, the back key, the logo, web views and mail.
 * gl and daemon both go through await, which runs the call on its thread and idles the main looper
 * until the call returns, because many of these calls post UI work and then wait for it. child,
 * keepScreenOn and place read the resulting view state.
 */
package com.minelor.spartanwar.utils.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.R;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.TestLogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private static GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void gl(Runnable call) throws InterruptedException {
        await(CommonUtils::runOnGLThread, call);
    }

    // A call that never returns must not block Robolectric's GL thread reset.
    private static void daemon(Runnable call) throws InterruptedException {
        await(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }, call);
    }

    /**
     * The latch is polled every 10 ms with the main looper idled in between, because a call that
     * waits on posted UI work would deadlock if the looper were left alone. After 5 s the
     * assertion fails, and the final idle runs anything posted after the call returned.
     */
    private static void await(Consumer<Runnable> thread, Runnable call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        thread.accept(() -> {
            call.run();
            done.countDown();
        });
        long end = System.currentTimeMillis() + 5000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            assertTrue("call never returned", System.currentTimeMillis() < end);
            idle();
        }
        idle();
    }

    /**
     * Looks only at direct children of the content view and returns null when none has the type.
     */
    private static <T extends View> T child(GameActivity a, Class<T> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    /**
     * Nonzero exactly when FLAG_KEEP_SCREEN_ON is set.
     */
    private static int keepScreenOn(GameActivity a) {
        return a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    /**
     * Returns left, top, width and height, in that order.
     */
    private static List<Integer> place(WebView web) {
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) web.getLayoutParams();
        return asList(at.leftMargin, at.topMargin, at.width, at.height);
    }

    @Test
    public void alertViewAnswersLuaOnOk() throws Exception {
        start();
        // Pressing OK must send callLuaOnAlertViewCanceled to the engine with the same tag, 7; a
        // null message is shown as empty text.
        gl(() -> CommonUtils.showAlertView("msg", 7));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("msg", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestLogs.awaitEngine("callLuaOnAlertViewCanceled(7)", 1);
        gl(() -> CommonUtils.showAlertView(null, 8));
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void screenAndAppControl() throws Exception {
        GameActivity a = start();
        gl(() -> CommonUtils.disableIdleTimer(true));
        assertTrue(keepScreenOn(a) != 0);
        gl(() -> CommonUtils.disableIdleTimer(false));
        assertEquals(0, keepScreenOn(a));
        Thread[] ranOn = new Thread[1];
        // A task posted from the GL thread must run on the main looper's thread.
        gl(() -> CommonUtils.runOnUIThread(() -> ranOn[0] = Thread.currentThread()));
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);

        // The back key is forwarded to the engine as backKeyPressed.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestLogs.awaitEngine("backKeyPressed()", 1);

        // The logo is added as an ImageView child of the content view and must be removed after 2
        // s of looper time.
        gl(CommonUtils::showGameLogo);
        ImageView logo = child(a, ImageView.class);
        assertEquals(R.drawable.minelor_splash, shadowOf(logo.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(logo.getParent());

        gl(CommonUtils::showExitGameDialog);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit_game_tip), shadowOf(exit).getMessage().toString());
        // OK on the exit dialog finishes the activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPageFollowsLinksToLua() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity a = game.get();
        // x, y, width and height become the web view's margins and size.
        gl(() -> CommonUtils.openWebview("https://example.test/a", 10, 20, 300, 200));
        WebView web = child(a, WebView.class);
        assertEquals(asList(10, 20, 300, 200), place(web));
        assertEquals("https://example.test/a", shadowOf(web).getLastLoadedUrl());
        // Navigation to another link is intercepted and passed to Lua through
        // callLuaHandleWebViewURL with that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.test/b");
        TestLogs.awaitEngine("callLuaHandleWebViewURL(https://example.test/b)", 1);
        gl(CommonUtils::destroyWebview);
        assertNull(child(a, WebView.class));

        // The web view is left open while its activity is destroyed, and a new activity must still
        // be able to open its own.
        gl(() -> CommonUtils.openWebview("https://example.test/a", 10, 20, 300, 200));
        game.pause().stop().destroy();
        GameActivity next = start();
        gl(() -> CommonUtils.openWebview("https://example.test/shop", 30, 40, 320, 240));
        assertEquals("https://example.test/shop", shadowOf(child(next, WebView.class)).getLastLoadedUrl());
        gl(CommonUtils::destroyWebview);
    }

    @Test
    public void webViewCallsReturnAlsoAsTheFirstBlockingCall() throws Exception {
        GameActivity a = start();
        // isMainThreadFinished and GLThreadLock are private statics of CommonUtils. Each call is
        // made with the flag cleared, the state a first blocking call sees, and on a daemon
        // thread, while await still requires it to return within 5 s.
        Field finished = CommonUtils.class.getDeclaredField("isMainThreadFinished");
        Field lock = CommonUtils.class.getDeclaredField("GLThreadLock");
        finished.setAccessible(true);
        lock.setAccessible(true);
        try {
            finished.set(null, false);
            daemon(() -> CommonUtils.createWebview("id", 1, 2, 3, 4));
            WebView web = child(a, WebView.class);
            // createWebview takes an id rather than a URL, so nothing is loaded.
            assertNull(shadowOf(web).getLastLoadedUrl());
            finished.set(null, false);
            // Moving changes only the position; the size 3 x 4 is kept.
            daemon(() -> CommonUtils.moveWebview(5, 6));
            assertEquals(asList(5, 6, 3, 4), place(web));
            finished.set(null, false);
            daemon(() -> CommonUtils.hideWebview(true));
            assertEquals(View.GONE, web.getVisibility());
            finished.set(null, false);
            daemon(CommonUtils::destroyWebview);
            assertNull(web.getParent());
        } finally {
            // releases a call left waiting, so it cannot take the next call's wakeup
            synchronized (lock.get(null)) {
                // notifyAll must be called while holding the lock's monitor, or it throws
                // IllegalMonitorStateException.
                finished.set(null, true);
                lock.get(null).notifyAll();
            }
        }
    }

    @Test
    public void sendMailStartsTheChooser() throws Exception {
        GameActivity a = start();
        // Expects a chooser wrapping an ACTION_SEND intent that carries the recipient array, the
        // subject and the body.
        gl(() -> CommonUtils.sendMail("a@b.test", "subject", "body"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@b.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(asList("subject", "body"),
                asList(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
