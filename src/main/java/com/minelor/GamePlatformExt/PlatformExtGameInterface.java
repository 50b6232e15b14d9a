package com.minelor.GamePlatformExt;

/**
 * Implemented by the game's activity, which hands itself to the platform extension on start.
 */
public interface PlatformExtGameInterface {
}
