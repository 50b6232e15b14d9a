// Stand-in for Google Play services' ConnectionResult (no registry serves Play services here):
// an error code and, optionally, the screen that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;
    private final Runnable onResolutionStarted;

    public ConnectionResult(int errorCode, Intent resolution, Runnable onResolutionStarted) {
        this.errorCode = errorCode;
        this.resolution = resolution;
        this.onResolutionStarted = onResolutionStarted;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException();
        }
        activity.startActivityForResult(new Intent(resolution), requestCode);
        // Runs the hook given to the constructor, which Play services' ConnectionResult does not
        // take.
        onResolutionStarted.run();
    }
}
