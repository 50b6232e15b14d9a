/*
 * Thin wrappers around android.util.Log; LogException logs the throwable's text and stack trace at
 * error level.
 */
package com.minelor.spartanwar.utils.system;

import android.util.Log;

public class DebugUtil {
    public static void LogException(String tag, Throwable e) {
        Log.e(tag, e.toString(), e);
    }

    public static void LogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
