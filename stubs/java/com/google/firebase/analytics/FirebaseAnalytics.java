// Stand-in for Firebase Analytics (no registry serves it here): events are logged through
// android.util.Log, tag "FirebaseAnalytics", as "logEvent <name> {k=v, ...}" sorted by key.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

/**
 * Nothing reaches Firebase's servers, and Event holds only two of the library's many event-name
 * constants.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + sorted);
    }

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }
}
