/*
 * Sends a share result back into the share bridge of a web view looked up by name, and turns any
 * failure into a debug log instead of throwing.
 */
package com.landaRen.sdk.webview.module

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.support.utils.LogUtils

class WebViewHandler {

    companion object {
        var instance: WebViewHandler = HandlerHolder.holder
    }

    fun shareCallback(webViewName: String?, callbackName: String?, code: Int, msg: String?, data: Map<String, Any?>?) {
        try {
            val holder = MiHoYoWebview.get(webViewName)
            // An unknown name ends the call, and no callback reaches the page.
            if (holder == null) {
                LogUtils.d("shareCallback failed | cacheMiHoYoWebView is null")
                return
            }
            // A null message is sent as an empty string, and a missing content view or bridge
            // skips the callback.
            holder.contentWebView?.onMenuShareBridge?.callback(holder.contentWebView?.webView, callbackName, code, msg
                    ?: "", data)
        } catch (exception: Exception) {
            LogUtils.d("shareCallback", exception)
        }
    }

    private fun safeValue(param: Map<String, Any?>, key: String) =
            if (param[key] != null) param[key].toString() else ""

    private object HandlerHolder {
        val holder = WebViewHandler()
    }
}
