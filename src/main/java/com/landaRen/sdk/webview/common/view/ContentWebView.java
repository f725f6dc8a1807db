/*
 * Builds one named in-game web page. It takes a WebView from WebViewManager, attaches page and
 * chrome clients plus two JavaScript interfaces, and registers shared bridges with JsFactory. Page
 * events drive the navigation bar, loading indicator and cover view, and are reported through
 * UnityUtils.sendUnityMessage under this view's name. Keyboard changes reach the page as events
 * through jsBridge. isLoading is shared by the page client, the progress callback and the delayed
 * fullscreen check. The static openViews counts live instances so the share bridge is removed only
 * with the last one. Windows the page opens become further named views created through
 * MiHoYoWebview.
 */
package com.landaRen.sdk.webview.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.support.basewebview.ProgressCallback;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.torvinor.support.basewebview.WebViewChromeClient;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.js.JsFactory;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.broswer.DeviceFingerprintBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.JsBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.OnMenuShareBridge;
import com.landaRen.sdk.webview.common.system.software.keyboard.GlobalLayoutListener;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.event.KeyboardDownEvent;
import com.landaRen.sdk.webview.entity.event.KeyboardUpEvent;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentWebView extends BaseContentWebView {

    /**
     * Created in createWebView and exposed to the page as "messageHandlers"; the keyboard
     * listener, URL routing and destroy all call through it, so they need createWebView to have
     * run.
     */
    private JsBridge jsBridge;

    private Activity activity;

    private WebViewChromeClient webChromeClient;
    public OnMenuShareBridge onMenuShareBridge;
    private final String SHARE_BRIDGE_NAME = "onMenuShare";
    private final String DEVICE_FINGERPRINT_BRIDGE_NAME = "getDeviceFp";
    /**
     * Content views created and not yet destroyed; they share the page bridges.
     */
    private static int openViews;

    /**
     * True from page start or any progress below 100, false at page finish or progress 100; the
     * delayed fullscreen check reads it when it runs, not when it was posted.
     */
    private boolean isLoading;
    /**
     * Latch set only by setFrame and never cleared here; once set, the navigation bar stays hidden
     * and load errors show the EMPTY cover instead of the error tip.
     */
    private boolean isSetFramed;

    private OnKeyboardChangedListener keyboardChangedListener;

    /**
     * Key in the MiHoYoWebview registry and target of every sendUnityMessage call from this view.
     */
    private String name;

    public ContentWebView(Activity activity, String name) {
        super(activity);
        this.name = name;
        this.activity = activity;
        init();
    }

    @Override
    public WebView initWebView(Context context) {
        return createWebView();
    }

    /**
     * 通过判断url所携带的参数来确定显示模式
     */
    public void detectUrlOnPageStart(String url) {
        checkScreenMode(url);
    }

    /**
     * Example: if the win_mode or mode query parameter equals FULLSCREEN.get(), the bar is hidden;
     * any other value, or no such parameter, shows it. Empty or null URLs change nothing, and
     * parse failures are only logged.
     */
    public void checkScreenMode(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);

                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                if (TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) ||
                        TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get())) {
                    hideNavigationBar(true);
                    // 5 秒后仍在加载则重新显示导航条
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading) {
                                hideNavigationBar(false);
                            }
                        }
                    }, 5000);
                } else {
                    hideNavigationBar(false);
                }
            } catch (Exception e) {
                LogUtils.d("checkScreenMode", e);
            }
        }
    }

    /**
     * 获取键盘状态监听器
     */
    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(Activity activity) {
        return new GlobalLayoutListener(activity.getWindow().getDecorView(), keyboardChangedListener);
    }

    /**
     * 设置导航条显示隐藏
     */
    public void hideNavigationBar(boolean hide) {
        // Hiding also hides the loading indicator and removes the parent background; showing
        // restores the bar and background but leaves the loading indicator to onPageStarted.
        if (hide) {
            getIvLoading().setVisibility(View.GONE);
            getNavigationBar().setVisibility(View.GONE);
            getWebParentLayout().setBackgroundDrawable(null);
        } else {
            if (!isSetFramed) {
                getNavigationBar().setVisibility(View.VISIBLE);
                getWebParentLayout().setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/bg.png"));
            }
        }
    }

    public OnKeyboardChangedListener getKeyboardChangedListener() {
        return keyboardChangedListener;
    }

    /**
     * Both video methods dereference webChromeClient, which stays null until createWebView runs.
     */
    public void setVideoShowParentView(ViewGroup parent) {
        webChromeClient.setVideoShowParentView(parent);
    }

    public boolean isFullscreenVideo() {
        return webChromeClient.isVideoFullscreen();
    }

    public void setFrame() {
        isSetFramed = true;
        hideNavigationBar(true);
    }

    /**
     * Order: unregister the share bridge if no other content view is open, stop bridge dialogs,
     * release the WebView, drop the registry entry, then tell Unity the page closed.
     */
    public void destroy() {
        // Pre-decrement, so the share bridge is removed only when this was the last live instance;
        // jsBridge must also exist, since the next step calls it.
        if (--openViews == 0) {
            JsFactory.INSTANCE.remove(SHARE_BRIDGE_NAME);
        }
        jsBridge.onWebDialogStop();
        WebViewManager.getInstance().onDestroy(getWebView());
        MiHoYoWebview.remove(this.name);
        UnityUtils.sendUnityMessage(this.name, "OnGetWebViewPageClose", "close");
    }

    /**
     * Posted to the navigation bar so it runs on that view's thread after pending layout. Example:
     * if getPx(activity, 88) returns 264 and the safe top inset is 80, the bar becomes 344 px tall
     * with 80 px of top padding.
     */
    public void adaptLiuhai(DisplayCutout displayCutout) {
        if (getNavigationBar() != null) {
            getNavigationBar().post(new Runnable() {
                @Override
                public void run() {
                    getNavigationBar().getLayoutParams().height = ScreenUtils.getPx(activity, 88) + displayCutout.getSafeInsetTop();
                    getNavigationBar().setPadding(0, displayCutout.getSafeInsetTop(), 0, 0);
                }
            });
        }
    }

    /**
     * Later callbacks such as keyboard unit conversion, new-window creation and the fullscreen
     * handler use the replacement; the existing jsBridge and chrome client keep the activity they
     * were built with.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public String getName() {
        return name;
    }

    /**
     * 内容区初始化
     */
    private void init() {
        createWebParentView();
        keyboardChangedListener = new OnKeyboardChangedListener() {
            @Override
            public void onChange(boolean isShow, int keyboardHeight, int width, int bottom) {
                if (isShow) {
                    // Keyboard height arrives in pixels and is converted with px2dip and rounded;
                    // if px2dip returned 300.4, KeyboardUpEvent carries 300.
                    int height = Math.round(com.landaRen.support.utils.ScreenUtils.px2dip(activity, keyboardHeight));
                    jsBridge.callMiHoYoGameJS(new KeyboardUpEvent(height));
                } else {
                    jsBridge.callMiHoYoGameJS(new KeyboardDownEvent());
                }
            }
        };
        onMenuShareBridge = new OnMenuShareBridge(name);
        // Counted here and released in destroy, so every constructed instance must be destroyed
        // once for the count to reach zero.
        openViews++;
        // Bridge names are fixed strings, so every instance registers under the same keys; the
        // share bridge answers the page that asked.
        JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, onMenuShareBridge);
        JsFactory.INSTANCE.register(DEVICE_FINGERPRINT_BRIDGE_NAME, new DeviceFingerprintBridge());
    }

    /**
     * 创建web视图
     */
    private VideoEnabledWebView createWebView() {
        VideoEnabledWebView webView = WebViewManager.getInstance().getWebView(activity);
        // Alpha 0 makes the page background transparent so the parent layout's background shows
        // through.
        webView.setBackgroundColor(0x00FFFFFF);
        webView.setWebViewClient(getWebViewClient());
        webChromeClient = getWebChromeClient(webView);
        webView.setWebChromeClient(webChromeClient);
        jsBridge = new JsBridge(activity, webView);
        webView.addJavascriptInterface(jsBridge, "messageHandlers");
        // The page gets two separate interfaces, "messageHandlers" for this package's bridge and
        // "MiHoYoSDKInvoke" for the library's bridge.
        webView.addJavascriptInterface(new com.torvinor.support.basewebview.js.JsBridge(webView), "MiHoYoSDKInvoke");
        return webView;
    }

    /**
     * 创建WebViewClient
     */
    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            // Per-load success flag: set at page start and cleared by SSL errors or http(s) load
            // errors, so onPageFinished reports finish only for loads that did not fail.
            private boolean isSuccess;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isSuccess = true;
                isLoading = true;
                detectUrlOnPageStart(url);
                // Runs after detectUrlOnPageStart so the visibility check sees the new URL's mode;
                // with the bar visible, the page is hidden behind the loading indicator until it
                // finishes.
                if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                    getIvLoading().setVisibility(View.VISIBLE);
                    closeCoverView();
                    getWebView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                if (isSuccess) {
                    // The page is revealed only when progress is 100 at finish; the finish message
                    // and listener still fire at lower progress.
                    if (view.getProgress() == 100) {
                        getIvLoading().setVisibility(View.GONE);
                        getWebView().setVisibility(View.VISIBLE);
                        closeCoverView();
                    }
                    UnityUtils.sendUnityMessage(name,
                            "OnGetWebViewPageFinish",
                            url);
                    if (MiHoYoWebview.listener != null) {
                        MiHoYoWebview.listener.onPageFinish();
                    }
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                isSuccess = false;
                UnityUtils.sendUnityMessage(name,
                        "OnGetWebViewPageError",
                        getErrorJson(getWebView().getUrl(), -1202, "ssl error"));
                // Cancelling aborts the load. The reported URL is the view's current URL, and the
                // code is the fixed value -1202.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every error is reported. Only failing URLs starting with "http", which covers
                // https, also hide the page behind a cover view and mark the load as failed; other
                // schemes leave the page visible.
                UnityUtils.sendUnityMessage(name,
                        "OnGetWebViewPageError",
                        getErrorJson(failingUrl, errorCode, description));
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    if (isSetFramed) {
                        showCoverView(CoverViewType.EMPTY);
                    } else {
                        showCoverView(CoverViewType.ERROR_TIP);
                    }
                    getWebView().setVisibility(View.GONE);
                    isSuccess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("uniwebview://")) {
                        //从H5调用到原生代码
                        jsBridge.jsCallNative(name, url);
                        return true;
                    } else if (!url.startsWith("http") && !url.startsWith("https")) {

                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            private String getErrorJson(String errorUrl, int errorCode, String errorMsg) {
                JSONObject errorObject = new JSONObject();
                try {
                    errorObject.putOpt("url", errorUrl);
                    errorObject.putOpt("code", errorCode);
                    errorObject.putOpt("message", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return errorObject.toString();
            }
        };
    }

    /**
     * 创建WebChromeClient
     */
    private WebViewChromeClient getWebChromeClient(VideoEnabledWebView webView) {
        WebViewChromeClient webChromeClient = new WebViewChromeClient(activity, webView);
        webChromeClient.setProgressCallback(new ProgressCallback() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The base class's updateNavigationView runs on every progress step after
                // isLoading is updated.
                if (newProgress == 100) {
                    isLoading = false;
                } else {
                    isLoading = true;
                }
                updateNavigationView();
            }
        });
        webChromeClient.setWindowCallback(new WebViewChromeClient.WindowCallback() {

            private final String PREFIX = "WEBVIEW_NEW_WINDOW_";
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                String newWebViewName = findValidName();
                MiHoYoWebview.init(activity, newWebViewName);
                MiHoYoWebview.show(newWebViewName);
                MiHoYoWebview.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContentWebViewHolder webViewHolder = MiHoYoWebview.get(newWebViewName);
                        if (webViewHolder != null) {
                            ContentWebView contentWebView = webViewHolder.getContentWebView();
                            if (contentWebView != null) {
                                WebView newWebView = contentWebView.getWebView();
                                if (newWebView != null) {
                                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                                    resultMsg.sendToTarget();
                                }
                            }
                        }
                    }
                });
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // Only WebViews registered under a name are closed; an empty lookup result is
                // ignored.
                String closeWebViewName = MiHoYoWebview.getNameByWebView(window);
                if (!TextUtils.isEmpty(closeWebViewName)) {
                    MiHoYoWebview.close(closeWebViewName);
                }
            }

            // Scans upward from 0 and returns the first unused name, so gaps are reused: with _0
            // free and _1 open, _0 is returned.
            private String findValidName() {
                int index = 0;
                while (MiHoYoWebview.contains(PREFIX + index)) {
                    index++;
                }
                return PREFIX + index;
            }
        });
        return webChromeClient;
    }
}
