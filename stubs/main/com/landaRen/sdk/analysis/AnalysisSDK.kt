package com.landaRen.sdk.analysis

import android.content.Context
import android.os.Build
import com.landaRen.sdk.analysis.internal.AnalysisLog
import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper

/**
 * Stand-in for the analysis SDK, which is not rebuilt here: events wait until setUrl names the
 * telemetry domain, then each is posted to it as JSON. The first init records the start event of
 * the app.
 */
class AnalysisSDK private constructor() {
    private val pending = mutableListOf<Map<String, Any>>()
    private var url: String? = null
    private var started = false

    /**
     * @param logEnabled the result of ComboLog.init; true opens every log level of the SDK
     */
    fun init(context: Context, logEnabled: Boolean) {
        if (logEnabled) {
            AnalysisLog.openAll()
        }
        // The app's start initialises the SDK from two places; it starts once.
        if (started) return
        started = true
        report(mapOf("event" to "app_start", "package" to context.packageName, "model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE, "time" to System.currentTimeMillis()))
    }

    /**
     * Events already waiting are sent to the new URL.
     */
    fun setUrl(url: String?) {
        AnalysisLog.d("report url: $url")
        this.url = url
        val events = synchronized(pending) { pending.toList().also { pending.clear() } }
        events.forEach { report(it) }
    }

    private fun report(event: Map<String, Any>) {
        val target = url
        if (target.isNullOrEmpty()) {
            synchronized(pending) { pending += event }
            return
        }
        OkhttpHelper.post(target, event, object : Callback<Any> {
            override fun onSuccess(result: Any?) {
                AnalysisLog.d("report ${event["event"]} done")
            }

            override fun onFailure(code: Int, msg: String?) {
                AnalysisLog.w("report ${event["event"]} failed: $code $msg")
            }
        }, true)
    }

    companion object {
        private val instance = AnalysisSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}
