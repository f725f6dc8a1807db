package com.torvinor.module.ua

import android.app.Activity
import android.os.Bundle
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.ExWebView

/**
 * An agreement page (extra "agreement_type": 1 user agreement, 2 privacy, 4 minors, 5 third-party
 * privacy) for the current app, language, channel and game.
 */
class WebActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = UADomain.getAgreementUrl(
            intent.getIntExtra("agreement_type", 1),
            UAContext.appId,
            UAContext.language,
            UAContext.channelId.toString(),
            UAContext.gameBiz
        )
        val webView = ExWebView(this, url)
        setContentView(webView)
        webView.webView.loadUrl(url)
    }
}
