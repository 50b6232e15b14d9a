// Stand-in for the Facebook SDK's GraphResponse (no registry serves it): an answer of the
// in-memory Graph table.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection { NEXT, PREVIOUS }

    private final AccessToken token;
    private final String raw;
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(AccessToken token, String raw, String errorMessage) {
        this.token = token;
        this.raw = raw;
        this.error = errorMessage == null ? null : new FacebookRequestError(errorMessage);
        JSONObject parsed = null;
        try {
            if (raw != null) parsed = new JSONObject(raw);
        } catch (JSONException e) {
            // not an object: only the raw text is offered
        }
        json = parsed;
    }

    public String getRawResponse() { return raw; }

    public JSONObject getJSONObject() { return json; }

    public FacebookRequestError getError() { return error; }

    // A request for the path in "paging.next" (or "paging.previous"), null when absent.
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = json == null ? null : json.optJSONObject("paging");
        String link = paging == null ? null
                : paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", null);
        return link == null ? null : new GraphRequest(token, link, null, null, null);
    }
}
