// Stand-in for the Facebook SDK's GameRequestDialog (no registry serves it): extras "to", "title", "message",
// "action_type", "object_id"; result "request_id".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.share.model.GameRequestContent;

/**
 * Result here carries only the request id, while the SDK's also lists the recipients.
 */
public class GameRequestDialog extends ScreenDialog<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 64210;

    public static final class Result {
        private final String requestId;

        private Result(String requestId) { this.requestId = requestId; }

        public String getRequestId() { return requestId; }

        @Override
        public String toString() { return "GameRequestDialog.Result{requestId=" + requestId + "}"; }
    }

    public GameRequestDialog(Activity activity) { super(activity, REQUEST_CODE); }

    public static boolean canShow() { return true; }

    public boolean canShow(GameRequestContent content) { return content != null; }

    @Override
    Intent intent(GameRequestContent c) {
        return new Intent("com.facebook.GAME_REQUEST").putExtra("to", c.getTo())
                .putExtra("title", c.getTitle()).putExtra("message", c.getMessage())
                .putExtra("action_type", c.getActionType() == null ? null : c.getActionType().name())
                .putExtra("object_id", c.getObjectId());
    }

    @Override
    Result toResult(Bundle extras) { return new Result(extras.getString("request_id")); }
}
