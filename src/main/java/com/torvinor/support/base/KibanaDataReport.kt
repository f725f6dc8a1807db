package com.torvinor.support.base

import android.content.Context
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.config.ConfigCenter
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The SDK's telemetry: trace events (report) and alarms (alarm) are queued, and from start() on
 * posted as one JSON batch to the current env's dataReportDomain, with H's identity headers.
 * start() follows the env switch, since the domain and the identity come from it. A batch that
 * fails to send goes back to the queue and leaves with the next one.
 */
class KibanaDataReport private constructor() {

    companion object {
        const val UPLOAD_PATH = "combo/log/api/upload"

        val instance = KibanaDataReport()

        @JvmStatic
        @JvmName("getInstanceKt")
        fun getInstance() = instance
    }

    private val pending = ArrayList<JSONObject>()
    private val executor = Executors.newSingleThreadExecutor()
    @Volatile
    private var started = false

    fun init(context: Context) {
        LogUtils.d("kibana report init in ${context.packageName}")
    }

    fun start() {
        started = true
        flush()
    }

    fun report(data: Map<*, *>) {
        add(JSONObject(data).put("type", "report"))
    }

    fun alarm(code: Int, msg: String, data: Map<*, *>) {
        add(JSONObject(data).put("type", "alarm").put("alarm_code", code).put("alarm_msg", msg))
    }

    private fun add(event: JSONObject) {
        synchronized(pending) { pending += event.put("ts", System.currentTimeMillis()) }
        if (started) flush()
    }

    private fun flush() {
        executor.execute {
            val events = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
            if (events.isEmpty()) return@execute
            val headers = H.getHeader(mapOf("skip_report" to "true"))
            val body = JSONObject().put("events", JSONArray(events)).toString()
            val url = ConfigCenter.currentConfig().dataReportDomain + UPLOAD_PATH
            if (OkhttpHelper.postSync(url, body, headers).isEmpty()) {
                synchronized(pending) { pending.addAll(0, events) }
            }
        }
    }
}
