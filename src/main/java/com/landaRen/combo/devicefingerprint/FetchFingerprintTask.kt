/*
 * Collects device identifiers, the stored fingerprint and processed extension fields into a JSON
 * body, then posts it synchronously to the fingerprint endpoint on the thread that runs this task.
 */
package com.landaren.combo.devicefingerprint

import android.content.Context
import android.os.Handler
import org.json.JSONObject

/**
 * 申请设备指纹的任务
 */
internal class FetchFingerprintTask(
    private val context: Context,
    private val extProperties: ArrayList<*>,
    private val deviceId: String,
    private val seedId: String,
    private val seedTime: String,
    private val platform: String,
    private val appName: String,
    val handler: Handler,
    val callback: NetEngine.CommonCallback
) :
    Runnable {

    override fun run() {
        val processedExtProperties: HashMap<String, String>? =
            RequiredParams().processExtensionParams(context, extProperties)

        val body: JSONObject = JSONObject().apply {
            put("device_id", deviceId)
            put("seed_id", seedId)
            put("seed_time", seedTime)
            put("platform", platform)
            put("device_fp", DeviceFingerprintSharedPreferences.getDeviceFingerprint(context))
            put("app_name", appName)
            // Extension fields travel as one JSON string, not as a nested object.
            put("ext_fields", JSONObject(processedExtProperties).toString())
        }

        // The callback gets this task, which gives it access to the handler and the caller's
        // callback.
        NetEngine.syncPostRequest(
            url = "/device-fp/api/getFp",
            body = body,
            callback = FingerprintCallback(this),
            converter = FingerprintConverter()
        )
    }
}
