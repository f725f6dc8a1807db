package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.support.basewebview.VideoEnabledWebView
import com.torvinor.support.basewebview.common.view.BaseContentWebView

/**
 * The notice page's view: the web page under the base view's navigation bar, which mode
 * NO_NAVIGATION (2) hides; its close and back buttons go to the Action.
 */
@SuppressLint("ViewConstructor")
class ExWebView(context: Context, mode: Int, title: String, private val client: WebViewClient) : BaseContentWebView(context) {
    interface Action {
        fun onClose()

        fun onBack()
    }

    companion object {
        const val NO_NAVIGATION = 2
    }

    init {
        createWebParentView()
        if (mode == NO_NAVIGATION) {
            navigationBar.visibility = View.GONE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView(context: Context): WebView = VideoEnabledWebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = client
    }

    fun setAction(action: Action) {
        setCloseOnClickListener { action.onClose() }
        setBackOnClickListener { action.onBack() }
    }

    fun hideCover() = closeCoverView()
}
