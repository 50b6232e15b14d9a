/*
 * Handles each push message that GCM delivers, taking its "message" and "url" values from the data
 * bundle for the notification.
 */
package com.minelor.spartanwar.utils.notification;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Shows each push message that GCM delivers in the status bar.
 */
public class GcmMessageListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A missing key gives null for that argument.
        NotificationUtils.generateNotification(this, data.getString("message"), data.getString("url"));
    }
}
