/*
 * Ignores the page's data and callback id: any call dismisses the notice dialog, and the page gets
 * no reply.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * The page closes the notice board.
 */
class CloseBridge(private val dialog: NoticeDialog) : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        dialog.dismiss()
    }
}
