// Stand-in for the Facebook SDK's ShareDialog (no registry serves it): extra "content_url"; result "post_id".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Takes only link content, while the SDK's dialog also shares photos, videos and other content.
 */
public class ShareDialog extends ScreenDialog<ShareLinkContent, Sharer.Result> {
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) { super(activity, REQUEST_CODE); }

    @Override
    Intent intent(ShareLinkContent c) {
        return new Intent("com.facebook.SHARE")
                .putExtra("content_url", c.getContentUrl() == null ? null : c.getContentUrl().toString());
    }

    @Override
    Sharer.Result toResult(Bundle extras) { return new Sharer.Result(extras.getString("post_id")); }
}
