package com.landaren.combo.devicefingerprint

import android.content.Context
import java.util.UUID

/**
 * The fingerprint and the seed it was asked with, kept in preferences. The seed is made once, so
 * every later fetch names the same device.
 */
internal object DeviceFingerprintSharedPreferences {
    private const val SP_NAME = "combo_device_fingerprint"
    private const val KEY_DEVICE_FP = "device_fp"
    private const val KEY_SEED_ID = "seed_id"
    private const val KEY_SEED_TIME = "seed_time"

    private fun sp(context: Context) = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getDeviceFingerprint(context: Context): String = sp(context).getString(KEY_DEVICE_FP, "") ?: ""

    fun saveDeviceFingerprint(context: Context, deviceFp: String) {
        sp(context).edit().putString(KEY_DEVICE_FP, deviceFp).apply()
    }

    fun getSeed(context: Context): Pair<String, String> {
        val sp = sp(context)
        if (!sp.contains(KEY_SEED_ID)) {
            sp.edit().putString(KEY_SEED_ID, UUID.randomUUID().toString())
                .putString(KEY_SEED_TIME, System.currentTimeMillis().toString()).apply()
        }
        return sp.getString(KEY_SEED_ID, "")!! to sp.getString(KEY_SEED_TIME, "")!!
    }
}
