// Stand-in for the Facebook SDK's LoginManager (no registry serves it): a log-in starts the Facebook login
// screen for result; its answer (user id and token extras) makes the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";
    private static final LoginManager INSTANCE = new LoginManager();
    private LoginBehavior behavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Set<String> requested = new HashSet<>();

    public static LoginManager getInstance() { return INSTANCE; }

    public LoginManager setLoginBehavior(LoginBehavior b) { behavior = b; return this; }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) manager).register(LOGIN_REQUEST_CODE, callback, this::finish);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]))
                .putExtra("login_behavior", behavior.name()), LOGIN_REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Same as a read log-in here; the Facebook SDK asks for publish permissions as a separate
        // request.
        logInWithReadPermissions(activity, permissions);
    }

    /**
     * Clears only the token; the Facebook SDK's logOut also clears the current Profile.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }

    // Grants the requested permissions, plus the current token's when it is the same user; valid 60 days.
    private LoginResult finish(Bundle extras) {
        String userId = extras.getString(EXTRA_USER_ID), token = extras.getString(EXTRA_ACCESS_TOKEN);
        if (userId == null || token == null) throw new FacebookException("no user id or token");
        Set<String> granted = new HashSet<>(requested);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && userId.equals(current.getUserId())) granted.addAll(current.getPermissions());
        AccessToken accessToken = new AccessToken(token, userId, granted,
                new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        AccessToken.setCurrentAccessToken(accessToken);
        return new LoginResult();
    }
}
