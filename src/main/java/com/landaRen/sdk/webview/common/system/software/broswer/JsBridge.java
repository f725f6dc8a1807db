package com.landaRen.sdk.webview.common.system.software.broswer;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.utils.UnityUtils;

/**
 * The page's messages to the game ("messageHandlers" and uniwebview:// links), which reach the game
 * object named like the web view as OnGetWebViewMessage, and the game's events to the page's
 * window.onGameEvent. Once the web view closes, nothing more goes either way.
 */
public class JsBridge {
    private final Activity activity;
    private final WebView webView;
    private boolean stopped;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        activity.runOnUiThread(() -> {
            String name = MiHoYoWebview.getNameByWebView(webView);
            if (name != null) {
                jsCallNative(name, message);
            }
        });
    }

    public void jsCallNative(String name, String message) {
        if (!stopped) {
            UnityUtils.sendUnityMessage(name, "OnGetWebViewMessage", message);
        }
    }

    public void callMiHoYoGameJS(Object event) {
        if (!stopped) {
            webView.evaluateJavascript("javascript:window.onGameEvent&&window.onGameEvent(" + new Gson().toJson(event) + ")", null);
        }
    }

    public void onWebDialogStop() {
        stopped = true;
    }
}
