package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.module.WebViewHandler
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IShareModule
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * A page's share (type onMenuShare): the share module shares the page's data, and its result goes
 * back through WebViewHandler to the named web view whose page asked, this one's name if the
 * registry no longer holds it. The bridge is shared by every content view.
 */
class OnMenuShareBridge(private val name: String) : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        val asking = MiHoYoWebview.getNameByWebView(webView) ?: name
        ComboInternal.shareInternal()?.share(data.toString(), object : IShareModule.IShareCallback {
            override fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any?>) {
                WebViewHandler.instance.shareCallback(asking, callback, code, msg, mapOf(*data))
            }
        })
    }
}
