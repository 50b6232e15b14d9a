/*
 * Drives PollingUtils against the orders table in orders.db under Robolectric's paused main
 * looper. Tests seed rows with plain SQL, start polling, then watch the threads named
 * PollingPaymentResult: the looper clock decides when they start, finishOrder and
 * clearUnfinishedOrders end them, and the closed and succeeded columns record the outcome.
 */
package com.minelor.spartanwar.utils.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.db.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PollingUtilsTest {
    private SQLiteDatabase db;

    @Before
    public void start() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        DBUtils.getAllUserUnclosedOrder();
        // Flags 0 opens read-write without creating the file, so the DBUtils query just above has
        // to run first for orders.db and its table to exist.
        db = SQLiteDatabase.openDatabase(game.getDatabasePath("orders.db").getPath(), null, 0);
        db.execSQL("DELETE FROM orders");
    }

    private void insert(String id, int closed) {
        db.execSQL("INSERT INTO orders (order_id, closed) VALUES (?, ?)", new Object[]{id, closed});
    }

    private static List<String> unclosed() {
        List<String> ids = new ArrayList<>();
        for (OrderInfo o : DBUtils.getAllUserUnclosedOrder()) ids.add(o.getOrderId());
        return ids;
    }

    private static List<Thread> pollers() {
        List<Thread> found = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("PollingPaymentResult")) found.add(t);
        }
        return found;
    }

    /**
     * Retries every 10 ms for up to 5 s, failing with the last count, because pollers start and
     * stop on their own threads and a single check could race them.
     */
    private static void awaitPollers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (pollers().size() != count) {
            assertTrue("pollers: " + pollers().size(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pollsEachUnclosedOrderUntilItIsFinished() throws Exception {
        insert("o1", 0);
        insert("o2", 0);
        PollingUtils.startPollingResultForUnclosedOrder();
        // 9990 ms leaves no poller and 10 ms more brings one per unclosed order, so the start is
        // held back by 10 s of looper time.
        idleFor(9990);
        assertEquals(0, pollers().size());
        idleFor(10);
        assertEquals(2, pollers().size());

        PollingUtils.finishOrder("o1", true);
        awaitPollers(1);
        assertEquals(List.of("o2"), unclosed());
        PollingUtils.finishOrder("o2", false);
        awaitPollers(0);

        PollingUtils.startPollingForPayingResultDelay(new OrderInfo("o3"));
        idleFor(50);
        assertEquals(0, pollers().size());
        idleFor(10);
        List<Throwable> errors = new ArrayList<>();
        // The handler catches any exception the poller throws while clearUnfinishedOrders stops
        // it; the empty list shows it stopped without one.
        pollers().get(0).setUncaughtExceptionHandler((t, e) -> errors.add(e));
        PollingUtils.clearUnfinishedOrders();
        awaitPollers(0);
        assertEquals(List.of(), errors);
    }

    @Test
    public void aPollerStopsAfterItsTwentyFirstRound() throws Exception {
        PollingUtils.startPollingForPayingResult(new OrderInfo("o5"));
        Thread poller = pollers().get(0);
        // The two joins bracket the poller's own end: still alive after 13 s, gone within 3 s
        // more.
        poller.join(13000);
        assertTrue(poller.isAlive());
        poller.join(3000);
        assertFalse(poller.isAlive());
    }

    @Test
    public void closedOrdersAreLeftOutOfTheUnclosedOnes() {
        insert("o'1", 0);
        insert("o2", 0);
        insert("o3", 1);
        PollingUtils.finishOrder("o'1", true);
        PollingUtils.finishOrder("o2", false);
        insert("o4", 0);
        assertEquals(List.of("o4"), unclosed());
        Cursor c = db.rawQuery("SELECT order_id, closed, succeeded FROM orders ORDER BY order_id", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0) + c.getInt(1) + c.getInt(2));
        c.close();
        // Each row joins order_id, closed and succeeded: o'1 finished true gives 11, o2 finished
        // false gives 10, o3 was inserted closed with succeeded left at 0, and o4 is untouched;
        // the quote in o'1 checks the id reaches SQL intact.
        assertEquals(List.of("o'111", "o210", "o310", "o400"), rows);
    }
}
