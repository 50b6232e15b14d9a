// Stand-in for the Facebook SDK's GraphRequest (no registry serves it): the Graph server is an
// in-memory table path -> JSON; answers are posted to the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }

    public interface GraphJSONObjectCallback { void onCompleted(JSONObject object, GraphResponse response); }

    public interface GraphJSONArrayCallback { void onCompleted(JSONArray objects, GraphResponse response); }

    private static final Map<String, String> ANSWERS = Collections.synchronizedMap(new HashMap<>());
    private static int lastId;
    final AccessToken token;
    private final String path;
    private final HttpMethod method;
    private Bundle parameters;
    private Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method,
            Callback callback) {
        this.token = token;
        this.path = strip(path);
        this.parameters = parameters;
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    // Test hook: the Graph server's answer to a GET or DELETE of path.
    public static void putGraphAnswer(String path, String json) { ANSWERS.put(strip(path), json); }

    private static String strip(String path) { return path.startsWith("/") ? path.substring(1) : path; }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, null, r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, null, r -> callback.onCompleted(
                r.getJSONObject() == null ? null : r.getJSONObject().optJSONArray("data"), r));
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, null, null, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void setCallback(Callback callback) { this.callback = callback; }

    // No token (or nobody logged in) or an unknown path: an error; a POST: a new id.
    public void executeAsync() {
        Log.d("GraphRequest", method + " " + path + " " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean in = token != null && AccessToken.getCurrentAccessToken() != null;
            String json = !in ? null
                    : method == HttpMethod.POST ? "{\"id\":\"" + ++lastId + "\"}" : ANSWERS.get(path);
            GraphResponse response = new GraphResponse(token, json,
                    !in ? "no access token" : json == null ? "unknown path " + path : null);
            if (callback != null) callback.onCompleted(response);
        });
    }

    /**
     * Runs each request on its own, while the Facebook SDK sends them together as one batch call.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) request.executeAsync();
    }
}
