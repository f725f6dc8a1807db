package com.torvinor.module.platform.module.fatigue

import android.content.Context

/**
 * The play time of one player of one game (set by setUserInfo), kept across starts: the minutes
 * played since the last reset, the last active time and the last reset time (ms).
 */
object FatigueRemindSharedPreferences {
    private const val FILE = "combo_fatigue_remind"
    private var user = ""

    fun setUserInfo(gameBiz: String, openId: String?) {
        user = "${gameBiz}_$openId"
    }

    private fun get(context: Context?, key: String) =
        context?.getSharedPreferences(FILE, Context.MODE_PRIVATE)?.getLong("${user}_$key", 0L) ?: 0L

    private fun save(context: Context?, key: String, value: Long) {
        context?.getSharedPreferences(FILE, Context.MODE_PRIVATE)?.edit()?.putLong("${user}_$key", value)?.apply()
    }

    fun getTotalTime(context: Context?) = get(context, "total_time")

    fun saveTotalTime(context: Context?, time: Long) = save(context, "total_time", time)

    fun getLastActiveTime(context: Context?) = get(context, "last_active_time")

    fun saveLastActiveTime(context: Context?, time: Long) = save(context, "last_active_time", time)

    fun getLastResetTime(context: Context?) = get(context, "last_reset_time")

    fun saveLastResetTime(context: Context?, time: Long) = save(context, "last_reset_time", time)
}
