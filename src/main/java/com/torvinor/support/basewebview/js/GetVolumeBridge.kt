package com.torvinor.support.basewebview.js

import android.webkit.WebView
import org.json.JSONObject

/**
 * Gives the page the game's volume, as the game last set it (all_set_volume).
 */
class GetVolumeBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        callback(webView, callback, 0, "ok", mapOf("volume" to volume))
    }

    companion object {
        @JvmStatic
        var volume = 100
    }
}
