/*
 * Top-level entry points that drive LiveService: each builds an Intent carrying an Action under
 * "state", the same key as LiveService.STATE, plus the notification_title, notification_content
 * and notification_progress keys that onStartCommand reads. On API 26 and above they use
 * startForegroundService inside a try block, so a refused start is reported instead of crashing;
 * below that they call startService directly. JvmName exposes them to Java as LiveServiceKt.
 */
@file:JvmName("LiveServiceKt")

package com.torvinor.module.download

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.utils.kibanaReport
import com.landaRen.support.utils.LogUtils

/**
 * Process-wide lock shared with LiveService, which creates and acquires it on START_LIVE; null
 * means no lock exists yet.
 */
var wakeLock: PowerManager.WakeLock? = null

fun releaseWakeLock() {
    // Only a held lock is released and cleared, so the next START_LIVE builds a fresh one; a
    // created but unheld lock is left as is.
    if (wakeLock?.isHeld == true) {

        ComboLog.i("release wake")
        wakeLock?.release()
        wakeLock = null
    }
}

fun start(context: Context, title: String?, content: String?) {
    ComboLog.d(" start ")
    val intent = Intent(context, LiveService::class.java)
    intent.putExtra("notification_title", title)
    intent.putExtra("notification_content", content)
    intent.putExtra("state", Action.START_LIVE)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            context.startForegroundService(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

            kibanaReport("start failed: $e")
        }
    } else {

        context.startService(intent)
    }
}

/**
 * Stopping also goes through startForegroundService, so the service starts (running onCreate and
 * startForeground if not yet alive) before STOP_LIVE calls stopSelf.
 */
fun stop(context: Context) {
    val intent = Intent(context, LiveService::class.java)
    intent.putExtra("state", Action.STOP_LIVE)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            context.startForegroundService(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            kibanaReport("stop failed: $e")
        }
    } else {

        context.startService(intent)
    }
}

fun showFinish(context: Context, title: String?, content: String?) {
    ComboLog.d(" show finish")
    val intent = Intent(context, LiveService::class.java)
    intent.putExtra("notification_title", title)
    intent.putExtra("notification_content", content)
    intent.putExtra("state", Action.FINISH)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            context.startForegroundService(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            kibanaReport("showFinish failed: $e")
        }
    } else {
        context.startService(intent)
    }
}

fun updateServiceProgress(context: Context, title: String?, content: String?, progress: Double?) {
    val intent = Intent(context, LiveService::class.java)
    intent.putExtra("notification_title", title)
    intent.putExtra("notification_content", content)
    // A Double? selects the Serializable overload; a null progress reaches the service as 0.0
    // through getDoubleExtra's default.
    intent.putExtra("notification_progress", progress)
    intent.putExtra("state", Action.UPDATE_PROGRESS)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            context.startForegroundService(intent)
        } catch (e: java.lang.Exception) {
            LogUtils.d("download service update progress failed: $e")
        }
    } else {
        context.startService(intent)
    }
}
