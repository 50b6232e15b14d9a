// Stand-in for the Facebook SDK's CallbackManager (no registry serves it): hands an activity result to the
// callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }

    // What LoginManager and the dialogs register with (on the main thread).
    final class Impl implements CallbackManager {
        private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

        // Replaces an earlier registration for the code. "error" extra -> onError, RESULT_CANCELED ->
        // onCancel, RESULT_OK -> onSuccess(make(extras)); make throws FacebookException for a bad answer.
        public <R> void register(int requestCode, FacebookCallback<R> callback, Function<Bundle, R> make) {
            handlers.put(requestCode, (resultCode, data) -> {
                Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
                String error = extras.getString("error");
                if (error == null && resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                R result;
                try {
                    if (error != null || resultCode != Activity.RESULT_OK) {
                        throw new FacebookException(error != null ? error : "result code " + resultCode);
                    }
                    result = make.apply(extras);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
            if (handler != null) handler.accept(resultCode, data);
            return handler != null;
        }
    }
}
