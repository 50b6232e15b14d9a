/*
 * Collects Robolectric ShadowLog messages by tag. Engine calls are logged under the tag Engine and
 * answered on the GL thread, so tests poll for them with awaitEngine instead of reading them once.
 */
package com.minelor.spartanwar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads what reached the engine stand-in (log tag "Engine"), which answers on the GL thread.
 */
public class TestLogs {
    /**
     * Copies only the message text, in log order, into a new list.
     */
    public static List<String> messages(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }

    public static List<String> engineCalls() {
        return messages("Engine");
    }

    /**
     * Idles the main looper until the engine has received the call count times, or fails after 5 s.
     */
    public static void awaitEngine(String call, int count) throws InterruptedException {
        // The deadline uses wall-clock time, and each pass idles the main looper so posted work
        // can produce the call, then sleeps to give the GL thread time.
        long end = System.currentTimeMillis() + 5000;
        // Counts exact string matches, so count is a minimum: more occurrences also pass.
        while (Collections.frequency(engineCalls(), call) < count) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("engine never got " + call + " x" + count + ": " + engineCalls());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
