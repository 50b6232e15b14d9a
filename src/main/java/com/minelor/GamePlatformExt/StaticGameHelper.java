/*
 * These methods have no Java bodies, so calling one before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.minelor.GamePlatformExt;

/**
 * Calls from the platform extension into the game's native code.
 */
public class StaticGameHelper {
    public static native void nativeSetConfigure(String key, String value);

    public static native void nativeSetAchievementsupport(int support);

    public static native void nativeSetLeaderBoardsupport(int support);
}
