package com.torvinor.support.basewebview.js

import android.webkit.WebView
import org.json.JSONObject

/**
 * A bridge that answers the page: the page's callback function gets {"code", "msg", "data"}. Its
 * copy comes from Object.clone, which BaseBridge's default, in an interface, may not call.
 */
abstract class BaseCallbackBridge : BaseBridge, Cloneable {
    override fun clone(): BaseBridge = super<Cloneable>.clone() as BaseBridge

    fun callback(webView: WebView?, callbackName: String?, code: Int, msg: String?, data: Map<String, Any?>?) {
        if (webView == null || callbackName.isNullOrEmpty()) {
            return
        }
        val result = JSONObject().put("code", code).put("msg", msg).put("data", JSONObject(data ?: emptyMap<String, Any?>()))
        webView.post { webView.evaluateJavascript("javascript:$callbackName($result)", null) }
    }
}
