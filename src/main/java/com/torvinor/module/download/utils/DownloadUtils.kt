/*
 * Top-level helpers for the download module: finding this app's launcher activity, telling whether
 * the app is in the foreground or has a running task, choosing a notification small icon, and
 * sending a report tagged with the current account. Each helper stands alone and keeps no shared
 * state; each needs only the given Context, and the report helper uses none.
 */
package com.torvinor.module.download.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal

/**
 * 获取启动类LauncherActivity的Class对象
 */
fun getLauncherActivity(context: Context): Class<*>? {
    // Asks the package manager for every MAIN/LAUNCHER activity on the device and returns the
    // class of the first one owned by this package; it returns null if none matches or any step
    // throws.
    try {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pm = context.packageManager
        val infos = pm.queryIntentActivities(intent, 0)
        for (info in infos) {
            if (info.activityInfo.packageName == context.packageName) {
                // Class.forName can throw if the class is not on the classpath, and the catch
                // below handles that.
                return Class.forName(info.activityInfo.name)
            }
        }
    } catch (e: Exception) {
        LogUtils.d("getLauncherActivity error ,e:${e.message}")
    }
    return null
}

/**
 * 上报卡瓦数据
 */
fun kibanaReport(type: String, ext: Map<String, Any>? = null) {
    // The fixed keys go in first, so a "model" or "type" entry in ext replaces them.
    val data = mutableMapOf<String, Any?>(
        "model" to "download_live",
        "type" to type
    )
    ext?.let { data.putAll(it) }
    // 账号信息
    val accountChannelInternal = ComboInternal.accountChannelInternal()
    val openId = accountChannelInternal.loginData?.openId
    if (!TextUtils.isEmpty(openId)) {
        data["open_id"] = openId!!
    }
    val roleId = accountChannelInternal.roleId
    if (!TextUtils.isEmpty(roleId)) {
        data["uid"] = roleId!!
    }
    val serverId = accountChannelInternal.serverId
    if (!TextUtils.isEmpty(serverId)) {
        data["region"] = serverId!!
    }
    KibanaDataReport.getInstance().report(data)
}

/**
 * 获取当前App是否在前台
 */
fun isAppForeground(context: Context?): Boolean {
    // A null context, or a null ActivityManager, gives false.
    context?.let {
        val activityManager: ActivityManager =
            it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        activityManager.runningAppProcesses?.let {
            for (process in it) {
                // Only a process named exactly as the package counts, so a foreground secondary
                // process such as "pkg:remote" does not.
                if (process.processName == context.packageName &&
                    process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ) {
                    return true
                }
            }
        }
    }
    return false
}

fun getSmallIconId(context: Context): Int {
    var smallIconId = 0
    try {
        // getIdentifier returns 0 when the drawable is missing, and that falls through to the app
        // icon below.
        smallIconId = context.resources.getIdentifier(
            "combo_download_icon",
            "drawable",
            context.applicationInfo.packageName
        )
    } catch (e: Exception) {
        ComboLog.w("getSmallIconId error", e)
    }
    if (smallIconId == 0) {
        // For example, with no combo_download_icon drawable, the id stays 0 and the launcher icon
        // id from applicationInfo is used.
        smallIconId = context.applicationInfo.icon
    }
    return smallIconId
}

/**
 * 判断应用程序是否存在。方法为判断Activity栈是否存在该程序
 */
fun isAppAlive(context: Context): Int {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Returns 1 when the front task belongs to this app, and 2 when any of up to 20 running tasks
    // does. Otherwise it returns 0, also when no task is running.
    val appTaskInfoList = activityManager.getRunningTasks(20).also {
        // 如果在最前端
        if (it.firstOrNull()?.topActivity?.packageName == context.applicationInfo.packageName) {
            return 1
        }
        // 如果在该APP的Activity栈
        for (runningTaskInfo in it) {
            if (runningTaskInfo.topActivity!!.packageName == context.applicationInfo.packageName) {
                return 2
            }
        }
    }

    return 0
}
