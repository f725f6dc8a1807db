/*
 * Sends a periodic anti-addiction heartbeat for the current role on a dedicated background thread
 * and passes a ban message from the server on to the game. init must run first to create the
 * worker Handler; until then start, stop and restart change fields but schedule nothing. start
 * resets the counters and pings at once, restart keeps them and waits one interval, and stop
 * cancels the pending ping. Each ping runs on the worker thread, reads the interval the server
 * returns and queues the next ping as a message with the same WHAT.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.framework.InvokeNotify
import org.json.JSONException
import org.json.JSONObject

/**
 * 防沉迷管理
 */
class AntiIndulgenceManagerV2 private constructor() {
    companion object {
        const val WHAT = 0x1234
        const val WORK_THREAD_NAME = "anti_indulgence_v2"
        /**
         * The nested holder object creates the single instance the first time it is read.
         */
        val instance: AntiIndulgenceManagerV2 = AntiInduHolder.holder
    }

    object AntiInduHolder {
        val holder = AntiIndulgenceManagerV2()
    }

    private var workHandler: Handler? = null

    /*-------是否已停止-------*/
    @Volatile
    private var isStop: Boolean = true

    /*-------上一次发送的时间-------*/
    @Volatile
    private var lastSendTime: Long = 0L

    /*-------心跳间隔（秒）-------*/
    private var time: Long = 300L

    fun init() {
        val thread = HandlerThread(WORK_THREAD_NAME)
        thread.start()
        // Every ping runs on this worker thread, so the blocking postSync call below never blocks
        // the thread that called start or restart.
        workHandler = Handler(thread.looper, object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                ComboLog.d("start report")
                // The reported time is the sum of intervals since start, not a clock value: after
                // start the first ping reports 300, and if the server then returns interval 120
                // the next ping reports 420.
                lastSendTime += time
                val roleMap = hashMapOf(
                    "region" to SDKData.instance.gameData.serverId,
                    "uid" to SDKData.instance.gameData.roleId)
                val userData = SDKData.instance.userData
                val jMap = hashMapOf<String, Any?>("app_id" to SDKInfo.envInfo.appId, "channel_id" to SDKInfo.channelId,
                    "client_type" to SDKInfo.clientType, "combo_token" to userData?.token, "open_id" to userData?.openId,
                    "device_id" to SDKInfo.deviceId(), "role" to roleMap, "time" to lastSendTime)
                val result =
                    OkhttpHelper.postSync(H.base + "combo/guard/api/ping2", jMap, H.header)
                ComboLog.d("AntiIndulgence result：$result")
                try {
                    val jsonObject = JSONObject(result)
                    if (jsonObject.optInt("retcode", -1) == 0) {
                        val data = jsonObject.optJSONObject("data")
                        if (data != null) {
                            val interval = data.optInt("interval")
                            // The server interval is in seconds with a floor of 60: 30 or a
                            // missing field (read as 0) becomes 60, while 120 stays 120.
                            time = if (interval > 60) interval.toLong() else 60L
                            // A ban is passed on only when a msg object is present, as a JSON
                            // string under anti_addiction, and pinging goes on afterwards.
                            if (data.optBoolean("banned", false)) {
                                ComboLog.d("server request banned")
                                val msgObj = data.optJSONObject("msg")
                                if (msgObj != null) {
                                    val message = GsonUtils.toString(msgObj)
                                    InvokeNotify.notify("anti_addiction", message)
                                }
                            }
                            ComboLog.d("start report finish :$time")
                        }
                    }
                } catch (e: JSONException) {
                    ComboLog.e("ping api error", e)
                }
                // Reschedules itself whatever the response was, including a non-zero retcode or a
                // JSON error, unless stop came during the request or start or restart has already
                // queued the next ping.
                if (!isStop && workHandler?.hasMessages(WHAT) != true) {
                    workHandler?.sendEmptyMessageDelayed(WHAT, time * 1000)
                }
                return true
            }
        })
    }

    fun start() {
        // Heartbeat is switched on per user by heartBeat; with no user data or with it off, start,
        // stop and restart all return without touching the schedule.
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        val serverId = SDKData.instance.gameData.serverId
        val roleId = SDKData.instance.gameData.roleId
        // Each ping carries both region and role uid, so nothing starts until the game has set
        // them.
        if (StringUtils.isEmpty(serverId, roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        // Resets the reported running time and the interval to the default 300 seconds before the
        // immediate ping.
        lastSendTime = 0L
        time = 300L
        isStop = false
        workHandler?.let { handler ->
            handler.removeMessages(WHAT)
            handler.sendEmptyMessage(WHAT)
        }
    }

    fun stop() {
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        // Set before the pending message is removed, so a ping that is already running on the
        // worker sees it before it reschedules.
        isStop = true
        workHandler?.removeMessages(WHAT)
    }

    fun restart() {
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        val serverId = SDKData.instance.gameData.serverId
        val roleId = SDKData.instance.gameData.roleId
        if (StringUtils.isEmpty(serverId, roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        // Unlike start, keeps lastSendTime and the last server interval and waits one full
        // interval before the next ping.
        workHandler?.let { handler ->
            handler.removeMessages(WHAT)
            handler.sendEmptyMessageDelayed(WHAT, time * 1000)
        }
        isStop = false
    }
}
