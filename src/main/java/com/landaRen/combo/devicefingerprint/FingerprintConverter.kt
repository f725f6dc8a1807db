/*
 * Turns the service's answer into its device_fp and throws on any error, so NetEngine reports a
 * failure.
 */
package com.landaren.combo.devicefingerprint

import org.json.JSONObject

/**
 * Reads device_fp from the service's answer {"retcode":0,"message":"OK","data":{"device_fp":…}}.
 */
internal class FingerprintConverter : NetEngine.Converter {
    override fun convert(response: String): String {
        val json = JSONObject(response)
        // A missing retcode reads as -1, so it fails too.
        check(json.optInt("retcode", -1) == 0) { json.optString("message") }
        return json.getJSONObject("data").getString("device_fp").also { check(it.isNotEmpty()) { "empty device_fp" } }
    }
}
