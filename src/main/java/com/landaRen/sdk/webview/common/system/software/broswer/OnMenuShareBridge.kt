package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.landaRen.sdk.webview.module.WebViewHandler
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IShareModule
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * A page's share (type onMenuShare): the share module shares the page's data, and its result goes
 * back to the page of this web view through WebViewHandler.
 */
class OnMenuShareBridge(private val name: String) : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        ComboInternal.shareInternal()?.share(data.toString(), object : IShareModule.IShareCallback {
            override fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any?>) {
                WebViewHandler.instance.shareCallback(name, callback, code, msg, mapOf(*data))
            }
        })
    }
}
