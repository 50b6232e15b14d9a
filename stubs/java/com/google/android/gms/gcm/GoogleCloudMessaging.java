// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (no registry serves Play services here):
// register gives one registration id, made once per process.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Unlike Play services, register never reaches a server, so it never throws IOException.
 */
public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return REGISTRATION_ID;
    }
}
