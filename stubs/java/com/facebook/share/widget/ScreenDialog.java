// Stand-in for the Facebook SDK's dialog base (no registry serves it): show() starts the dialog's screen for
// result; the result's extras become the dialog's Result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

abstract class ScreenDialog<C, R> {
    private final Activity activity;
    private final int requestCode;

    ScreenDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<R> callback) {
        ((CallbackManager.Impl) callbackManager).register(requestCode, callback, this::toResult);
    }

    public void show(C content) { activity.startActivityForResult(intent(content), requestCode); }

    abstract Intent intent(C content);

    abstract R toResult(Bundle extras);
}
