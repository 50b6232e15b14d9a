/*
 * Wraps one GoogleApiClient for Play Games and reports the sign-in outcome to a
 * GameHelperListener. The constructor builds the client, and the host activity must call onStart
 * and onStop to connect and disconnect it. When a connection fails with a resolution, the
 * resolution screen is started under RC_RESOLVE, and its result only comes back if the host
 * forwards onActivityResult here. A successful connection tells the listener and then runs the
 * pending GoogleServiceIninCallBack, if one is set.
 */
package com.minelor.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Keeps the Google Play Games connection: connects on start, lets the player sign in when the
 * connection needs it, and tells the listener how sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GameHelper";
    /**
     * A bit flag tested with &, so clientsToUse may hold several flags: 1 or 3 adds the Games API,
     * while 0 or 2 builds a client without it.
     */
    public static final int CLIENT_GAMES = 1;
    /**
     * The request code given to the resolution screen; onActivityResult acts on no other code.
     */
    private static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Run once, when the connection is next made.
     */
    public interface GoogleServiceIninCallBack {
        void callback();
    }

    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    private GameHelperListener mListener = null;
    private GoogleServiceIninCallBack mServiceCallBack = null;
    private boolean mDebugLog = false;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
        // Without this bit the client has no Games API or scope, and it still connects and reports
        // through the same callbacks.
        if ((clientsToUse & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }
        mGoogleApiClient = builder.build();
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        debugLog("setup");
    }

    public void SetGoogleServiceCallBack(GoogleServiceIninCallBack callBack) {
        mServiceCallBack = callBack;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    /**
     * The activity is replaced so that a later resolution screen starts from the activity now in
     * front.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        debugLog("onStart: connecting");
        mGoogleApiClient.connect();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        mGoogleApiClient.disconnect();
    }

    /**
     * The host activity must pass every result here; results with other request codes are ignored,
     * so several helpers can share one activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        debugLog("onActivityResult: sign-in result " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // Player finished the resolution, so connect again; this ends in onConnected or
            // another onConnectionFailed.
            mGoogleApiClient.connect();
        } else if (mListener != null) {
            mListener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        if (mListener != null) {
            mListener.onSignInSucceeded();
        }
        if (mServiceCallBack != null) {
            // Cleared before the call so the callback runs once, and a callback that sets a new
            // one keeps it for the next connection.
            GoogleServiceIninCallBack callBack = mServiceCallBack;
            mServiceCallBack = null;
            callBack.callback();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result.getErrorCode());
        // After a resolution is launched the method returns, so the listener hears nothing until
        // onActivityResult reports the player's choice.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "sign-in resolution failed", e);
            }
        }
        // Reached when there is no resolution or launching it threw.
        if (mListener != null) {
            mListener.onSignInFailed();
        }
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
