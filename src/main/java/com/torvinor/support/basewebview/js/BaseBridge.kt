package com.torvinor.support.basewebview.js

import android.webkit.WebView

import org.json.JSONObject

interface BaseBridge : Cloneable {
    /**
     * Returns a copy of this bridge so each call gets its own instance.
     */
    public override fun clone(): BaseBridge {
        // Shallow copy, so objects referenced from fields stay shared between clones.
        return super.clone() as BaseBridge
    }

    fun invoke(webView: WebView, data: JSONObject, callback: String)
}
