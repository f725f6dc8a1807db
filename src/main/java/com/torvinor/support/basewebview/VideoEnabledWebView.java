package com.torvinor.support.basewebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the SDK's pages: scripts, storage and pages that open windows are on; its
 * WebViewChromeClient shows full-screen video.
 */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
