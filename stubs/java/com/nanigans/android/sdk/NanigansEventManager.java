// Stand-in for the Nanigans Android SDK (no registry serves it here): each call is logged through
// android.util.Log, tag "Nanigans".
package com.nanigans.android.sdk;

import android.content.Context;
import android.util.Log;

/**
 * No events are sent, and no state links onApplicationCreate, trackAppLaunch and onDestroy.
 */
public final class NanigansEventManager {
    private static final String TAG = "Nanigans";
    private static final NanigansEventManager INSTANCE = new NanigansEventManager();

    public static NanigansEventManager getInstance() {
        return INSTANCE;
    }

    public void onApplicationCreate(Context context, String fbAppId, int appId) {
        Log.i(TAG, "onApplicationCreate " + fbAppId + " " + appId);
    }

    public void trackAppLaunch(String userId) {
        Log.i(TAG, "trackAppLaunch " + userId);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
