package com.torvinor.module.ua.view

import android.content.Context
import android.webkit.WebView

/**
 * Hands out the WebView of an agreement page and destroys it when the page is closed.
 */
class WebViewHolder {
    fun getWebView(context: Context): WebView = WebView(context)

    fun onDestroy(webView: WebView) = webView.destroy()

    companion object {
        private val instance = WebViewHolder()

        fun getInstance() = instance
    }
}
