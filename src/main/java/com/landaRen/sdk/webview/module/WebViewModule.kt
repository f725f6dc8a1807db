package com.landaRen.sdk.webview.module

import android.app.Application
import com.landaren.combo.interf.IWebViewModule
import com.torvinor.support.basewebview.js.GetVolumeBridge

/**
 * The web view module (marker "webview"): the game's volume for the pages, which ask for it with
 * getGameVolume.
 */
object WebViewModule : IWebViewModule {
    override fun init(context: Application) {}

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    override fun setWebViewVolume(volume: Int) {
        GetVolumeBridge.volume = volume
    }
}
