/*
 * Counts minutes of play for the logged-in user with a one-minute timer and notifies the game when
 * the running total reaches one of the configured durations. init supplies the config, which start
 * and resume need along with an open id; stop clears it, so init has to run again after stop.
 * pause keeps the part of a minute already played in mCacheTime and resume shortens the first tick
 * by it, so short pauses do not lose partial minutes. Each tick first checks the daily reset, set
 * as seconds after midnight in GMT+8, and otherwise adds one minute to the total kept through
 * FatigueRemindSharedPreferences.
 */
package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.framework.InvokeNotify
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

object FatigueRemindManager {
    private const val TIME_PERIOD = 1 * 60 * 1000L // 1 min
    private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L //一天有多少毫秒
    private var mTask: TimerTask? = null
    /** One timer thread for every start and resume; pause and stop cancel only its task. */
    private val mTimer by lazy { Timer() }
    /**
     * Milliseconds already played toward the next tick, summed over pauses since that tick;
     * pausing 40 s after a tick stores 40000.
     */
    private var mCacheTime: Long = 0L
    /**
     * When the current partial minute began: the last start, resume or tick.
     */
    private var mWakeTime: Long = 0L
    private var mConfig: PlatformApiServer.FatigueRemindEntity? = null

    fun init(config: PlatformApiServer.FatigueRemindEntity?) {
        mConfig = config
    }

    fun start(context: Context?) {
        if (!preCheckConfig(context)) return
        FatigueRemindSharedPreferences.setUserInfo(SDKInfo.gameBiz(), SDKData.instance.userData?.openId)
        mTask = object : TimerTask() {
            override fun run() {
                fatigueCheck(context)
            }
        }
        // A fresh start discards any partial minute, so the first tick comes a full minute later.
        mWakeTime = Date().time
        mCacheTime = 0
        mTimer.schedule(mTask, TIME_PERIOD, TIME_PERIOD)
    }

    fun resume(context: Context?) {
        if (!preCheckConfig(context)) return
        mTask = object : TimerTask() {
            override fun run() {
                fatigueCheck(context)
            }
        }
        mWakeTime = Date().time
        // The first tick comes after the rest of the minute: 40000 ms cached gives 20000 ms, while
        // 60000 or more gives a full minute.
        val period = if (mCacheTime < TIME_PERIOD) TIME_PERIOD - mCacheTime else {
            TIME_PERIOD
        }
        mTimer.schedule(mTask, period, TIME_PERIOD)
    }

    fun pause() {
        mTask?.let {
            it.cancel()
            mTask = null
            // Adds only while a task is running, so a second pause in a row does not count the
            // paused time.
            mCacheTime += Date().time - mWakeTime
        }
    }

    fun stop() {
        mTask?.let {
            it.cancel()
            mTask = null
        }
        mCacheTime = 0L
        mConfig = null
    }

    private fun preCheckConfig(context: Context?): Boolean {
        context ?: run {
            ComboLog.e("context is null！")
            return false
        }
        if (mConfig == null || TextUtils.isEmpty(mConfig?.nickname) || mConfig?.durations == null || mConfig?.resetPonit == null) {
            ComboLog.e("fatigue config invalied!")
            return false
        }
        if (TextUtils.isEmpty(SDKData.instance.userData?.openId)) {
            ComboLog.e("open id is empty!")
            return false
        }
        // Cancels any running task, so calling start or resume twice keeps only one task on the
        // shared timer.
        mTask?.let {
            it.cancel()
            mTask = null
        }
        return true
    }

    internal fun fatigueCheck(context: Context?) {
        // A tick starts a new partial minute for pause and resume to measure from.
        mWakeTime = Date().time
        mCacheTime = 0
        try {
            // On the tick that triggers a reset the total goes back to 0 and that minute is not
            // counted.
            if (needReset(context, mConfig?.resetPonit)) {
                FatigueRemindSharedPreferences.saveTotalTime(context, 0)
                return
            }
            FatigueRemindSharedPreferences.saveLastActiveTime(context, Date().time)
            // Each tick adds one, so the total counts minutes of play.
            val totalTime = FatigueRemindSharedPreferences.getTotalTime(context) + 1
            FatigueRemindSharedPreferences.saveTotalTime(context, totalTime)
            ComboLog.d("totalTime: $totalTime")
            remindOrNot(totalTime, mConfig?.durations, mConfig?.nickname)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun remindOrNot(totalTime: Long, durations: List<Long>?, nickName: String?) {
        if (durations == null || TextUtils.isEmpty(nickName)) return
        // Only an exact match reminds, so each configured value fires once as the count passes it:
        // durations 60 and 120 notify at the 60th and 120th minute.
        if (durations.contains(totalTime)) {
            sendReminder(totalTime, nickName!!)
        }
    }

    private fun needReset(context: Context?, resetTime: Long?): Boolean {
        resetTime ?: return false
        val lastResetTime = FatigueRemindSharedPreferences.getLastResetTime(context)
        // Resets at most once per calendar day, judged in GMT+8 as the reset point is.
        if (isToday(lastResetTime)) return false
        // resetTime is in seconds after midnight GMT+8: 14400 puts today's reset point at 04:00.
        val resetTick = getZeroTime() + resetTime * 1000
        val currTick = Date().time
        if (currTick >= resetTick) {
            FatigueRemindSharedPreferences.saveLastResetTime(context, currTick)
            ComboLog.i("need reset time, meets the time")
            return true
        }
        val lastActiveTime = FatigueRemindSharedPreferences.getLastActiveTime(context)
        if (lastActiveTime <= 0L) return false
        // Last activity before yesterday's reset point means a reset point went by while not
        // playing, so the total is cleared even before today's point and both stored times are
        // zeroed.
        if (lastActiveTime < resetTick - ONE_DAY_MILLIS) {
            FatigueRemindSharedPreferences.saveLastResetTime(context, 0)
            FatigueRemindSharedPreferences.saveLastActiveTime(context, 0)
            ComboLog.i("need reset time, exceed 24h")
            return true
        }
        return false
    }

    private fun sendReminder(totalTime: Long, nickName: String) {
        // Minutes become hours with one decimal and a trailing .0 dropped: 90 gives 1.5 and 120
        // gives 2.
        val hours = totalTime / 60f
        try {
            var strHour = Formatter().format("%.1f", hours).toString()
            if (strHour.endsWith(".0")) strHour = strHour.dropLast(2)
            val content = String.format(PlatformTools.getString("fatigue_reminder_tip"), nickName, strHour)
            MDKTracker.traceRestriction(2, 1)
            InvokeNotify.notify("fatigue_reminder", content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isToday(timeStamp: Long): Boolean {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            format.timeZone = TimeZone.getTimeZone("GMT+8")
            // A stored time of 0 formats as a 1970 date and never counts as today.
            val compareDate = format.format(Date(timeStamp))
            val currDate = format.format(Date())
            TextUtils.equals(currDate, compareDate)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Epoch milliseconds of today's midnight in GMT+8, the base to which needReset adds the reset
     * offset.
     */
    private fun getZeroTime(): Long {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        calendar.time = Date()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }
}
