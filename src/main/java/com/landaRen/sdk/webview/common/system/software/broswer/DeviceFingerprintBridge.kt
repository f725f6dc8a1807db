/*
 * Answers the page's getDeviceFp call with code 0, message "ok" and
 * DeviceUniqueIdentifier.obtain() under device_fp; the request data is not read.
 */
package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * Gives the page the device fingerprint (type getDeviceFp).
 */
class DeviceFingerprintBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String) {
        callback(webView, callback, 0, "ok", mapOf("device_fp" to DeviceUniqueIdentifier.obtain()))
    }
}
