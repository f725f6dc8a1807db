package com.landaRen.sdk.webview.framework;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvinor.support.basewebview.VideoEnabledWebView;

/**
 * Makes the web views of the named windows and releases them when a window closes.
 */
public class WebViewManager {
    private static final WebViewManager instance = new WebViewManager();

    public static WebViewManager getInstance() {
        return instance;
    }

    public VideoEnabledWebView getWebView(Context context) {
        return new VideoEnabledWebView(context);
    }

    public void onDestroy(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
