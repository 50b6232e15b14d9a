/*
 * Keeps at most one WebView over the game in a static field. createWebView makes and attaches it
 * on the first call; later calls reuse it and only resize, move and show it, and openWebView then
 * loads a url. hideWebView toggles it between gone and visible, and destroyWebView detaches and
 * destroys it and clears the field, so the next create builds a new one. Since it touches views,
 * every method must run on the UI thread.
 */
package com.minelor.spartanwar.utils.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;

/**
 * One web page over the game. Every url the page goes to is handed to Lua on the GL thread.
 */
public class WebViewUtils {
    private static WebView mWebView = null;

    public static void openWebView(String url, int left, int top, int width, int height) {
        // The page is shown and placed before loading starts.
        createWebView(null, left, top, width, height);
        mWebView.loadUrl(url);
    }

    public static void createWebView(String id, int left, int top, int width, int height) {
        if (mWebView == null) {
            mWebView = new WebView(GameActivity.gameActivity);
            // JavaScript is on for every page loaded in this view.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    // Lua runs on the GL thread, so the url is posted there rather than handled on
                    // the UI thread.
                    CommonUtils.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.callLuaHandleWebViewURL(url);
                        }
                    });
                    // Returning false lets the WebView load the url itself after Lua has been told
                    // of it.
                    return false;
                }
            });
            // Attached with FrameLayout params, which the casts below rely on.
            GameActivity.gameActivity.addContentView(mWebView, new FrameLayout.LayoutParams(width, height));
        }
        // Size is reapplied on every call, so a reused view takes the new width and height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        params.width = width;
        params.height = height;
        mWebView.setLayoutParams(params);
        moveWebView(left, top);
        mWebView.setVisibility(View.VISIBLE);
    }

    public static void moveWebView(int left, int top) {
        // Does nothing before the first create or after destroy.
        if (mWebView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            mWebView.setLayoutParams(params);
        }
    }

    public static void hideWebView(boolean hide) {
        if (mWebView != null) {
            mWebView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public static void destroyWebView() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
