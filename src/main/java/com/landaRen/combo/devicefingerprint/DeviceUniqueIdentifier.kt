package com.landaren.combo.devicefingerprint

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.landaRen.support.utils.LogUtils
import java.util.concurrent.Executors

/**
 * The device fingerprint: fetched from the fingerprint service when the game initialises and
 * kept on the device; requests carry it as x-rpc-device_fp. Until a fetch succeeds, and after one
 * fails, obtain() gives the fingerprint kept before ("" on a first start).
 */
object DeviceUniqueIdentifier {
    /** The device facts sent as ext_fields with each fetch. */
    private val EXT_PROPERTIES = arrayListOf("brand", "model", "osVersion")

    private lateinit var context: Context
    private val executor = Executors.newSingleThreadExecutor()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun generateWithConfig(config: Config) {
        val (seedId, seedTime) = DeviceFingerprintSharedPreferences.getSeed(context)
        executor.execute(FetchFingerprintTask(
            context, EXT_PROPERTIES, config.deviceId, seedId, seedTime, config.platform, config.appName,
            Handler(Looper.getMainLooper()),
            object : NetEngine.CommonCallback {
                override fun onSuccess(result: String) {
                    DeviceFingerprintSharedPreferences.saveDeviceFingerprint(context, result)
                }

                override fun onFailed(message: String) {
                    LogUtils.w("fetch device fingerprint failed: $message")
                }
            }
        ))
    }

    fun obtain(): String = DeviceFingerprintSharedPreferences.getDeviceFingerprint(context)

    class Config(val appName: String, val deviceId: String, val platform: String, val env: Env)

    class ConfigBuilder(private val appName: String) {
        private var deviceId = ""
        private var platform = ""
        private var env = Env.RELEASE

        fun deviceId(deviceId: String) = apply { this.deviceId = deviceId }

        fun platform(platform: String) = apply { this.platform = platform }

        fun env(env: Env) = apply { this.env = env }

        fun build() = Config(appName, deviceId, platform, env)
    }
}
