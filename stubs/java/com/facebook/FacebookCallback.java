// Stand-in for the Facebook SDK's FacebookCallback (no registry serves it).
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
