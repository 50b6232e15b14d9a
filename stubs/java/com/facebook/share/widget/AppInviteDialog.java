// Stand-in for the Facebook SDK's AppInviteDialog (no registry serves it): extras "applink_url",
// "preview_image_url"; the result's extras are its data.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends ScreenDialog<AppInviteContent, AppInviteDialog.Result> {
    public static final int REQUEST_CODE = 64213;

    public static final class Result {
        private final Bundle data;

        private Result(Bundle data) { this.data = data; }

        public Bundle getData() { return data; }
    }

    public AppInviteDialog(Activity activity) { super(activity, REQUEST_CODE); }

    /**
     * Always true here; the Facebook SDK's answer depends on what the device can show.
     */
    public static boolean canShow() { return true; }

    @Override
    Intent intent(AppInviteContent c) {
        return new Intent("com.facebook.APP_INVITE").putExtra("applink_url", c.getApplinkUrl())
                .putExtra("preview_image_url", c.getPreviewImageUrl());
    }

    @Override
    Result toResult(Bundle extras) { return new Result(extras); }
}
