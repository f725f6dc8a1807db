package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * The page's report url, as the announce_req url gives it: requested now while the board shows,
 * kept for its reshow while it is preloaded.
 */
class AnnounceReqBridge(private val dialog: NoticeDialog) : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        dialog.announceRequest(data.optString("url"))
    }
}
