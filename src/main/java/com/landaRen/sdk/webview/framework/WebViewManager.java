package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

    /**
     * Loads url ahead in a web view of its own, so that the page's files are cached when it opens;
     * with isDestroy the view goes once the page has finished.
     */
    public WebView cacheUrl(Activity activity, String url, boolean isDestroy) {
        VideoEnabledWebView webView = getWebView(activity);
        if (isDestroy) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String finishedUrl) {
                    onDestroy(view);
                }
            });
        }
        webView.loadUrl(url);
        return webView;
    }

    public void onDestroy(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
