/*
 * Wraps a pooled WebView in the base content view and drives its loading indicator, error cover
 * and navigation bar from WebView callbacks. The WebView comes from the WebViewHolder singleton
 * through initWebView and goes back to it when the view leaves the window. The isSuccess flag is
 * set at page start and cleared by an http error, and it decides whether a finished load reveals
 * the page.
 */
package com.torvinor.module.ua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.module.ua.WebActivity;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.landaRen.support.utils.LogUtils;

public class ExWebView extends BaseContentWebView {
    private Context context;
    private boolean isSuccess;

    public ExWebView(Context context, String url) {
        // The base view is built on the application context. The passed context is kept only for
        // the close button, which finishes it only when it is a WebActivity.
        super(context.getApplicationContext());
        this.context = context;
        init();
    }

    private void init() {
        createWebParentView();
        initSetting();
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                updateNavigationView();
            }
        });
    }

    private void initSetting() {
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                isSuccess = true;
                // The page hides behind the loading indicator only while a navigation bar is
                // shown. Without one, the WebView stays visible during loading.
                if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                    getIvLoading().setVisibility(View.VISIBLE);
                    closeCoverView();
                    getWebView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is revealed only at progress 100 with no error since the page started.
                // After an error, the error cover stays in place.
                if (isSuccess && view != null && view.getProgress() == 100) {
                    getIvLoading().setVisibility(View.GONE);
                    getWebView().setVisibility(View.VISIBLE);
                    closeCoverView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only failures on URLs starting with http, which includes https, show the error
                // cover. Other failures are ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    showCoverView(CoverViewType.ERROR_TIP);
                    getWebView().setVisibility(View.GONE);
                    isSuccess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("shouldOverrideUrlLoading url :" + url);
                //非http协议的url直接过滤
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    // Returning true keeps the WebView from loading the URL, so a tel: link, for
                    // example, is dropped. Empty URLs get the default handling.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof WebActivity) {
                    ((WebActivity) context).finish();
                }
            }
        });
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Returns the WebView to the holder and drops the activity context, so a detached view
        // holds no activity.
        WebViewHolder.Companion.getInstance().onDestroy(getWebView());
        context = null;
    }

    @Override
    public WebView initWebView(Context context) {
        return WebViewHolder.Companion.getInstance().getWebView(context.getApplicationContext());
    }
}
