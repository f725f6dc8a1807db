package com.torvinor.support.base.utils

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import com.torvinor.openapi.ComboApplication
import java.io.File
import java.net.NetworkInterface
import java.util.UUID

/**
 * Facts about the device that the SDK sends with its requests and reports.
 */
object DeviceUtils {
    /** The /proc/cpuinfo field that names the chip. */
    const val CPU_NAME = "Hardware"
    private const val SP_NAME = "combo_device"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * ANDROID_ID, or, where the device has none, a random id kept in preferences so it stays the
     * same from one start to the next.
     */
    fun getDeviceID(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString(KEY_DEVICE_ID, it).apply() }
    }

    fun getDeviceModel(): String = Build.MODEL

    fun getDeviceVersion(): String = Build.VERSION.RELEASE

    /** The name the user gave the device, else its model. */
    fun getUserName(context: Context?): String =
        context?.let { Settings.Global.getString(it.contentResolver, Settings.Global.DEVICE_NAME) } ?: Build.MODEL

    /** The package that installed this app, "" when it was not installed from a store. */
    fun getInstallInfo(): String {
        val context = ComboApplication.getContext()
        return context.packageManager.getInstallerPackageName(context.packageName) ?: ""
    }

    fun getMacAddress(): String =
        NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02x".format(it) } ?: "02:00:00:00:00:00"

    fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.takeIf { it.isConnected }?.typeName ?: "NONE"
    }

    fun getRamSpaceRemaining(context: Context): Long = memoryInfo(context).availMem

    fun getTotalRamSpace(context: Context): Long = memoryInfo(context).totalMem

    private fun memoryInfo(context: Context) = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    fun getScreenResolutionX(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenResolutionY(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getCpuCores(): Int = Runtime.getRuntime().availableProcessors()

    /** The value of the given /proc/cpuinfo field, else the board's hardware name. */
    fun getCpuModel(field: String): String = try {
        File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith(field) }?.substringAfter(":")?.trim()
    } catch (e: Exception) {
        null
    } ?: Build.HARDWARE
}
