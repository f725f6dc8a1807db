package com.torvinor.support.basewebview.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * The page's way into the SDK: the page posts {"type", "data", "callback"}, and the bridge that
 * JsFactory holds for that type runs on the main thread; it answers through the callback.
 */
class JsBridge(private val webView: WebView) {
    @JavascriptInterface
    fun postMessage(msg: String?) {
        val bridge = JsFactory.create(msg) ?: return
        val json = JSONObject(msg!!)
        webView.post {
            bridge.invoke(webView, json.optJSONObject("data") ?: JSONObject(), json.optString("callback"))
        }
    }
}
