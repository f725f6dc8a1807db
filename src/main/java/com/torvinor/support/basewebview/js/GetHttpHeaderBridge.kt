package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.base.H
import org.json.JSONObject

/**
 * Gives the page the headers the SDK sends with its own requests.
 */
class GetHttpHeaderBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        callback(webView, callback, 0, "ok", H.getHeader())
    }
}
