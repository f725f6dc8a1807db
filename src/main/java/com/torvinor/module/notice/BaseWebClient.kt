package com.torvinor.module.notice

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The notice page's client: its native commands come as URL_KEY urls, which the page never
 * navigates to.
 */
open class BaseWebClient : WebViewClient() {
    companion object {
        const val URL_KEY = "uniwebview://"
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        url != null && !url.startsWith("http")
}
