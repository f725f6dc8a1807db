/*
 * Runs a repeating anti-addiction report on its own HandlerThread for a user whose heartBeat flag
 * is true and who has a server and role id. Each WHAT message builds the request parameters, asks
 * the channel module for extra fields, and posts them to the guard ping endpoint. Unless isStop is
 * set or the server answers stop, it then queues the next WHAT after time milliseconds. start
 * resets the schedule and sends at once, stop records how far into the current interval it was,
 * and restart waits only the remainder. init must run first, because every schedule call goes
 * through workHandler and is skipped while it is null.
 */
package com.landaren.combo.account.antiaddiction

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.ICNChannelModule
import com.landaren.combo.framework.ComboInternal
import org.json.JSONException
import org.json.JSONObject

internal class AntiIndulgenceManager private constructor() {
    // 是否停止上报
    @Volatile
    private var isStop = true

    // 上传时间
    private var time = 5 * 60 * 1000L

    /**
     * Set by start and after each post returns, whatever the result, so stop can measure time
     * elapsed since the last send.
     */
    @Volatile
    private var lastSendTime = 0L

    /**
     * Milliseconds between the last send and the stop call, read by restart to shorten the first
     * delay.
     */
    @Volatile
    private var cacheSendTime = 0L

    private var workHandler: Handler? = null

    object AntiInduHolder {
        val holder = AntiIndulgenceManager()
    }

    companion object {
        val instance = AntiInduHolder.holder

        const val WORK_THREAD_NAME = "anti_indulgence"
        const val WHAT = 0x123
    }

    /**
     * Calling this again would start a second thread and replace workHandler, leaving the old
     * thread running.
     */
    fun init() {
        val thread = HandlerThread(WORK_THREAD_NAME)
        thread.start()
        workHandler = Handler(
            thread.looper
        ) {
            ComboLog.d("start report")
            val role: MutableMap<String, Any?> = hashMapOf(
                "region" to SDKData.instance.gameData.serverId,
                "uid" to SDKData.instance.gameData.roleId
            )
            // Rebuilt on every message, so token, open id and role values are read fresh at each
            // report.
            val params: MutableMap<String, Any?> = hashMapOf(
                "app_id" to SDKInfo.envInfo.appId,
                "channel_id" to SDKInfo.channelId,
                "client_type" to SDKInfo.clientType,
                "combo_token" to SDKData.instance.userData?.token,
                "open_id" to SDKData.instance.userData?.openId,
                "device_id" to SDKInfo.deviceId(),
                "role" to role
            )
            // The cast throws ClassCastException if the account channel is not an
            // ICNChannelModule.
            val accountModule = ComboInternal.accountChannelInternal()
            (accountModule as ICNChannelModule)
                .checkAntiAddiction(
                    object :
                        ICNChannelModule.IAntiAddictionCallback {
                        override fun onSuccess(json: JSONObject) {
                            ComboLog.d("onSuccess thread:${Thread.currentThread()}")
                            json.keys().forEach {
                                // Keys from the channel response overwrite same-named entries such
                                // as open_id.
                                params[it] = json.get(it)
                            }
                            report()
                        }

                        override fun onFailed(errorCode: Int, e: Exception) {
                            ComboLog.d("onFailed thread:${Thread.currentThread()}")
                            // A failed channel check sends no report and just retries after the
                            // current interval.
                            if (!isStop) {
                                workHandler?.sendEmptyMessageDelayed(WHAT, time)
                            }
                        }

                        private fun report() {
                            // 上报防沉迷
                            val res = OkhttpHelper.postSync(
                                H.base + "combo/guard/api/ping",
                                params,
                                H.header
                            )
                            lastSendTime = System.currentTimeMillis()
                            ComboLog.d("防沉迷上报结果：$res")
                            try {
                                val json = JSONObject(res)
                                val retCode = json.optInt("retcode", -1)
                                if (retCode == 0) { // 上报成功
                                    val data = json.optJSONObject("data")
                                    if (data != null) {
                                        if (data.optBoolean("stop")) {
                                            // 停止上报
                                            ComboLog.d("服务端要求停止上报")
                                            // Returning here skips the reschedule below, so
                                            // reporting ends until start or restart queues a new
                                            // message.
                                            return
                                        }
                                        // 如果没设置过间隔，取接口下发的间隔时间，需要大于一分钟
                                        accountModule.apply {
                                            // An interval set by the channel module takes
                                            // precedence, and the server value is ignored.
                                            if (this.antiAddictionIntervalTime() <= 0) {
                                                val interval = data.optInt("interval")
                                                // For example, interval 90 seconds gives time 90000
                                                // ms, while 60 or a missing value gives 300000 ms.
                                                if (interval > 60) {  // 秒转毫秒
                                                    time = interval * 1000L
                                                } else { // 默认值为5分钟
                                                    time = 5 * 60 * 1000L
                                                }
                                            }
                                        }
                                        ComboLog.d("start report finish :$time")
                                    }
                                }
                            } catch (e: JSONException) {
                                ComboLog.e("上报接口请求失败，解析出错", e)
                            }
                            // Also reached on a non-zero retcode, a missing data object or a parse
                            // error, which keep the previous interval.
                            if (!isStop) {
                                workHandler?.sendEmptyMessageDelayed(WHAT, time)
                            }
                        }
                    })
            // Returning true tells the Handler that the message was consumed.
            true
        }
    }

    /**
     * 接着上次停下的状态继续上报
     */
    fun restart() {
        if (SDKData.instance.userData != null) {
            if (SDKData.instance.userData?.heartBeat == true) {
                if (StringUtils.isEmpty(
                        SDKData.instance.gameData.serverId,
                        SDKData.instance.gameData.roleId
                    )
                ) {
                    ComboLog.d("server id or role id is empty")
                    return
                }
                // Dropping any pending message keeps only one report loop queued.
                workHandler?.removeMessages(WHAT)
                isStop = false
                // With time 300000 and cacheSendTime 120000, the first report waits 180000 ms. If
                // the stop came a full interval or more after the last send, it waits a whole
                // interval instead.
                workHandler?.sendEmptyMessageDelayed(
                    WHAT,
                    if (cacheSendTime < time) (time - cacheSendTime) else time
                )
                return
            }
        }
        ComboLog.d("the ping is close")
    }

    fun start() {
        if (SDKData.instance.userData != null) {
            if (SDKData.instance.userData?.heartBeat == true) {
                if (StringUtils.isEmpty(
                        SDKData.instance.gameData.serverId,
                        SDKData.instance.gameData.roleId
                    )
                ) {
                    ComboLog.d("server id or role id is empty")
                    return
                }
                val channel = ComboInternal.accountChannelInternal() as ICNChannelModule
                // Only a positive channel interval replaces time. Otherwise the last server-given
                // or default value stays.
                if (channel.antiAddictionIntervalTime() > 0) {
                    time = channel.antiAddictionIntervalTime()
                }
                lastSendTime = System.currentTimeMillis()
                // Cleared so that an earlier stop does not shorten the next restart delay.
                cacheSendTime = 0L
                workHandler?.removeMessages(WHAT)
                // Cleared before the report is queued, so that report already schedules the next.
                isStop = false
                // Sends immediately, unlike restart, which delays.
                workHandler?.sendEmptyMessage(WHAT)
                return
            }
        }
        ComboLog.d("the ping is close")
    }

    /**
     * 停止防沉迷上报
     */
    fun stop() {
        if (SDKData.instance.userData != null) {
            if (SDKData.instance.userData?.heartBeat == true) {
                isStop = true
                // For example, a stop at 420000 ms after a send at 300000 ms stores 120000.
                cacheSendTime = System.currentTimeMillis() - lastSendTime
                workHandler?.removeMessages(WHAT)
                return
            }
        }
        ComboLog.d("the ping is close")
    }
}
