/*
 * Builds the content view for the channel web activity: it takes a WebView from WebViewManager,
 * switches between a loading icon, the page and an error cover as loads start, finish or fail, and
 * exposes a JS bridge so page script can reach native handlers such as account deletion. The
 * constructor runs init, which applies initSetting before adding the chrome client and bridges.
 * isSuccess is shared by the load callbacks so a failed load is not revealed.
 */
package com.landaren.combo.channel.plugin.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.js.JsBridge;
import com.torvinor.support.basewebview.js.JsFactory;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.framework.WebViewManager;

public class ChannelWebView extends BaseContentWebView {

    /**
     * Set true when a page starts and false on an http error, so onPageFinished reveals the page
     * only if no error came in between.
     */
    private boolean isSuccess;
    private Context context;

    public ChannelWebView(Context context) {
        // The super class gets the application context, while the original context is kept for the
        // bridge and the close button, which finish it as an activity.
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
                // Each progress step refreshes the navigation bar.
                updateNavigationView();
            }
        });
        // 注册关闭账号的JS方法
        JsFactory.INSTANCE.register("biliCloseAccount", new ChannelDeleteAccountBridge(context));
        // 注册内部JsBridge
        JsBridge commonJsBridge = new JsBridge(getWebView());
        getWebView().addJavascriptInterface(
                commonJsBridge,
                "MiHoYoSDKInvoke"
        );

    }

    private void initSetting() {
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isSuccess = true;
                // Only with a visible navigation bar is the page hidden behind the loading icon
                // until it finishes.
                if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                    getIvLoading().setVisibility(View.VISIBLE);
                    closeCoverView();
                    getWebView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Requiring progress 100 skips finish events from partial loads; after an error
                // the cover stays up.
                if (isSuccess && view != null && view.getProgress() == 100) {
                    getIvLoading().setVisibility(View.GONE);
                    getWebView().setVisibility(View.VISIBLE);
                    closeCoverView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only failures on http or https URLs show the error cover; other schemes are
                // ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    showCoverView(CoverViewType.ERROR_TIP);
                    getWebView().setVisibility(View.GONE);
                    isSuccess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("shouldOverrideUrlLoading url :" + url);
                // Returning true stops the WebView from loading non-http schemes; an empty URL
                // falls through to default handling.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The close button finishes the hosting activity.
        setCloseOnClickListener(v -> {
            if (context instanceof Activity) {
                ((ChannelWebActivity) context).finish();

            }
        });
    }

    /**
     * The view comes from the shared WebViewManager and is created with the application context.
     */
    @Override
    public WebView initWebView(Context context) {
        // 初始化webview
        return WebViewManager.getInstance().getWebView(context.getApplicationContext());
    }
}
