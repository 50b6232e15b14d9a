// Stand-in for Google Cloud Messaging's GcmListenerService (no registry serves Play services here):
// a start intent's extras are the message (sender in extra "from").
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            // Runs on the main thread here; the real service calls onMessageReceived on a
            // background thread.
            onMessageReceived(extras.getString("from"), extras);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
