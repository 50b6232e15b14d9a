/*
 * Checks Lua error reporting through Bugly and Flurry, and the parsing of Lua stack text into a
 * tag, a line number and frames. Bugly output is observed in its log under the tag CrashReport,
 * with logging switched on before each test and off after it. Flurry output is found by scanning
 * its streaming files on disk. await polls a check while idling the main looper, because both
 * reporters deliver asynchronously.
 */
package com.minelor.spartanwar.bugly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.TestLogs;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.tencent.bugly.proguard.al;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    @Before
    public void start() {
        Robolectric.buildActivity(GameActivity.class).setup();
        al.c = true; // Bugly's own log switch (initCrashReport's isDebug)
    }

    @After
    public void quietBugly() {
        al.c = false;
    }

    /**
     * Unlike a Supplier, ok may throw IOException, which flurryHas needs for its file reads.
     */
    interface Check {
        boolean ok() throws IOException;
    }

    /**
     * Tries up to 500 times about 10 ms apart, idling the main looper each time, which gives
     * roughly 5 s before the assertion fails.
     */
    private static void await(Check c) throws Exception {
        for (int i = 0; !c.ok(); i++) {
            assertTrue(i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Requires the whole stack string to match one logged message exactly.
     */
    private static boolean buglyStack(String stack) {
        return TestLogs.messages("CrashReport").contains(stack);
    }

    private static boolean flurryHas(Pattern frame) throws IOException {
        // Flurry streams to the files dir of the first app it was given: an earlier test's run
        Path files = GameActivity.gameActivity.getFilesDir().toPath(), run = files.getParent().getParent();
        try (DirectoryStream<Path> runs = Files.newDirectoryStream(run.getParent(), "robolectric-*")) {
            for (Path r : runs) {
                // A run without the .fstreaming directory throws, and the catch skips that run.
                try (Stream<Path> all = Files.walk(r.resolve(run.relativize(files)).resolve(".fstreaming"))) {
                    for (Path f : (Iterable<Path>) all::iterator) {
                        // ISO_8859_1 maps every byte to one char, so any file contents can be
                        // searched without decoding errors.
                        if (Files.isRegularFile(f) && frame.matcher(new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1)).find()) {
                            return true;
                        }
                    }
                } catch (IOException | UncheckedIOException e) {
                }
            }
        }
        return false;
    }

    @Test
    public void errorsReachBuglyAndFlurry() throws Exception {
        // Expected trace: the first line gives the tag main.lua, scripts/a.lua:7 becomes the frame
        // Lua.um(a.lua:7), and the "(C) ..." line without a line number is dropped.
        CommonUtils.runOnGLThread(() -> CommonUtils.buglyLog("e", "tag", "scripts/ui/main.lua:42: attempt\nscripts/a.lua:7: in f\n(C) ..."));
        await(() -> buglyStack("main.lua\n\tat Lua.um(a.lua:7)\n"));
        // A random id as the message keeps events written by earlier runs from matching.
        String id = UUID.randomUUID().toString();
        CommonUtils.runOnGLThread(() -> CommonUtils.addFlurryError("lua", id, "attempt"));
        // Fields must appear in the order name, message, class, and [^}]* keeps the match inside a
        // single JSON object.
        Pattern frame = Pattern.compile("\"fl.error.name\":\"lua\",[^}]*\"fl.error.message\":\"" + id + "\",\"fl.error.class\":\"attempt\"");
        await(() -> flurryHas(frame));
        // Both switches are on after setup and must read back off once cleared.
        assertTrue(BuglyInterface.isOpen() && BuglyInterface.isLuaErrorOpen());
        BuglyInterface.setOpen(false);
        BuglyInterface.setLuaErrorOpen(false);
        assertFalse(BuglyInterface.isOpen() || BuglyInterface.isLuaErrorOpen());
    }

    @Test
    public void framesKeepOnlyLuaLinesWithALineNumber() throws Exception {
        // Trace: "boom" has no Lua path, so the tag is Throwable, and blank lines, the x.lua line
        // and b.lua (no line number) are dropped; only the backslash path survives, as
        // Lua.um(c.lua:9).
        BuglyInterface.BuglyLuaError("tag", "boom\n\n(C) scripts/x.lua:3:\nscripts/b.lua: in g\nscripts\\c.lua:9: in h");
        await(() -> buglyStack("Throwable\n\tat Lua.um(c.lua:9)\n"));
    }

    @Test
    public void tagLineAndMessageComeFromTheLastPathPart() {
        // The tag is the last part after either separator and the line number is taken after its
        // first colon, so the later :7 is ignored. "[C]: in ?" has no Lua path and gives Throwable
        // and "0", and extraException strips everything up to the last separator, leaving a
        // message without one unchanged.
        BuglyInterface.ExceptionTag t = BuglyInterface.extraTag("scripts\\ui/main.lua:42: x:7");
        assertEquals("main.lua", t.tag);
        assertEquals("42", t.lineNum);
        t = BuglyInterface.extraTag("[C]: in ?");
        assertEquals("Throwable", t.tag);
        assertEquals("0", t.lineNum);
        assertEquals("c.lua:5: nil", BuglyInterface.extraException("a/b\\c.lua:5: nil"));
        assertEquals("no path", BuglyInterface.extraException("no path"));
    }
}
