// Stand-in for the Facebook SDK's AppInviteContent (no registry serves it).
package com.facebook.share.model;

/**
 * Keeps only the link and preview image, a subset of the SDK's class.
 */
public final class AppInviteContent {
    private final String applinkUrl, previewImageUrl;

    private AppInviteContent(Builder b) {
        applinkUrl = b.applinkUrl;
        previewImageUrl = b.previewImageUrl;
    }

    public String getApplinkUrl() { return applinkUrl; }

    public String getPreviewImageUrl() { return previewImageUrl; }

    public static class Builder {
        private String applinkUrl, previewImageUrl;

        public Builder setApplinkUrl(String url) { applinkUrl = url; return this; }

        public Builder setPreviewImageUrl(String url) { previewImageUrl = url; return this; }

        public AppInviteContent build() { return new AppInviteContent(this); }
    }
}
