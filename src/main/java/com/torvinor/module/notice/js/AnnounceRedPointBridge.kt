package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * The page tells the red dot's state (true shown, false gone), as the announcement_red_point url does.
 */
class AnnounceRedPointBridge(private val dialog: NoticeDialog) : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        dialog.redPointChange(data.optString("state"))
    }
}
