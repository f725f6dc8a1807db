/*
 * Sends a repeating report about the signed-in user and role to a server from a dedicated handler
 * thread. init creates the thread and handler and must run before start, restart or stop, since
 * every call goes through workHandler with ?. and does nothing while it is null. Each message
 * collects user, device and role data, merges extra data from PlatformModule's getAiData, then
 * posts synchronously and schedules the next message after `time` milliseconds. start sends one
 * immediately. stop cancels pending messages and records how long it has been since the last send,
 * so restart can wait only for the rest of the interval.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.base.H
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.PlatformSimpleCallback
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject

class AntiIndulgenceManager private constructor() {

    /**
     * Volatile because it is set by start, restart and stop and read in the report callbacks,
     * which may run on another thread. While true, no callback schedules another message.
     */
    @Volatile
    private var isStop = true
    private var workHandler: Handler? = null


    //上次发送的时间
    @Volatile
    private var lastSendTime: Long = 0
    @Volatile
    private var cacheSendTime //暂停时距上次发送已过去的时长，start时重置为0
            : Long = 0

    /**
     * Interval between reports in milliseconds, 300000 by default. start replaces it with a
     * positive aiTime, and a report response can replace it when aiTime is not positive.
     */
    private var time :Long= 5 * 60 * 1000

    fun init(){
        val handlerThread = HandlerThread(WORK_THREAD_NAME)
        handlerThread.start()
        workHandler = Handler(handlerThread.looper) { message : Message ->
            ComboLog.d("start report")
            //正常发送请求等待回调
            val roleMap = hashMapOf(
                "region" to SDKData.instance.gameData.serverId,
                "uid" to SDKData.instance.gameData.roleId
            )
            // Built anew for each message, so it holds the user, role and device values as they
            // are when that report runs. Keys from the fetched data overwrite keys of the same
            // name here.
            val map = hashMapOf<String,Any?>(
                "app_id" to InfoModuleHandler.instance.appId,
                "channel_id" to InfoModuleHandler.instance.channelId,
                "client_type" to BaseInfo.instance.getClientType(),
                "combo_token" to SDKData.instance.userData?.token,
                "open_id" to SDKData.instance.userData?.openId,
                "device_id" to InfoModuleHandler.instance.deviceId,
                "role" to roleMap
            )
            // If mTemp is null, nothing is called back and nothing is rescheduled, so the report
            // cycle ends until start or restart.
            PlatformModule.instance.mTemp?.getAiData(object :
                PlatformSimpleCallback<Map<String, Any>,Any> {
                override fun onSuccess(aiData: Map<String, Any>?) {
                    ComboLog.d("onSuccess thread:"+Thread.currentThread())
                    if (aiData != null){
                        for (entry in aiData){
                            map[entry.key] = entry.value
                        }
                    }
                    report()
                }

                override fun onFailed(error: Any?) {
                    ComboLog.d("onFailed thread:"+Thread.currentThread())
                    if (!isStop && workHandler?.hasMessages(WHAT) != true){
                        // A failed fetch is retried after a full interval, not immediately, unless
                        // start or restart has already queued the next report.
                        workHandler?.sendEmptyMessageDelayed(WHAT, time)
                    }
                }

                // lastSendTime is updated after the post whatever its result, and stop measures
                // the paused gap from this time.
                private fun report() {
                    val result = OkhttpHelper.postSync(
                        H.base + "combo/guard/api/ping", map, H.getHeader()
                    )
                    lastSendTime = System.currentTimeMillis()
                    ComboLog.d("防沉迷上报结果：$result")



                    try {
                        val response = JSONObject(result)
                        val retCode: Int = response.optInt("retcode", -1)
                        // A missing retcode reads as -1 and is treated like any other non-zero
                        // code.
                        if (retCode == 0) {
                            //成功
                            val data = response.optJSONObject("data")
                            if (data != null) {
                                // This local value shadows the isStop field. Returning here skips
                                // rescheduling, so reports end until start or restart, while the
                                // field itself stays false.
                                val isStop = data.optBoolean("stop")
                                if (isStop) {
                                    ComboLog.d("服务端要求停止上报")
                                    return
                                } else {
                                    if (PlatformModule.instance.mTemp == null){
                                        return
                                    }
                                    // The server interval is in seconds and is used only above 60.
                                    // For example, 120 gives 120000 ms, while 60, a smaller value
                                    // or a missing one gives 300000 ms.
                                    if (PlatformModule.instance.mTemp!!.aiTime <= 0){
                                        val interval = data.optInt("interval")
                                        time = if (interval > 60) {
                                            interval * 1000L
                                        } else {
                                            5 * 60 * 1000L
                                        }
                                    }
                                }
                                ComboLog.d("start report finish :${time}")
                            }
                        }
                    } catch (e: JSONException) {
                        ComboLog.d("上报接口请求失败，解析出错", e)
                    }
                    // A non-zero retcode or a parse error still reschedules with the current
                    // interval, unless start or restart has already queued the next report.
                    if (!isStop && workHandler?.hasMessages(WHAT) != true){
                        workHandler?.sendEmptyMessageDelayed(WHAT, time)
                    }
                }

            })

            return@Handler true
        }
    }

    /**
     * Uses the same guards as start but keeps the current interval and timestamps. With time =
     * 300000 and cacheSendTime = 120000, the next report waits 180000 ms. If cacheSendTime is
     * 400000, it is not below time, so the wait is a full 300000 ms.
     */
    fun restart(){
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)){
            ComboLog.d("server id or role id is empty")
            return
        }


        // Removing pending messages first keeps at most one report queued, so repeated calls do
        // not stack timers.
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessageDelayed(WHAT, if(cacheSendTime<time) time-cacheSendTime else time)

        isStop = false
    }


    fun start(){
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)){
            ComboLog.d("server id or role id is empty")
            return
        }

        // A positive aiTime is used directly as milliseconds. It is checked again at each report
        // to decide whether the server interval may override it.
        if (PlatformModule.instance.mTemp!!.aiTime > 0){
            time = PlatformModule.instance.mTemp!!.aiTime
        }

        // Setting the time here means a stop before the first report completes measures its gap
        // from this start.
        lastSendTime = System.currentTimeMillis()
        cacheSendTime = 0

        workHandler?.removeMessages(WHAT)
        // Unlike restart, start sends its first report without delay.
        workHandler?.sendEmptyMessage(WHAT)

        isStop = false
    }

    /**
     * Example: if the last send was at 1000000 and stop runs at 1120000, cacheSendTime becomes
     * 120000. A report already running when stop is called sees isStop and does not reschedule.
     */
    fun stop(){
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }

        isStop = true

        cacheSendTime = System.currentTimeMillis() - lastSendTime

        workHandler?.removeMessages(WHAT)


    }

    companion object {
        const val WORK_THREAD_NAME = "anti_indulgence"
        /**
         * Message code that identifies queued report messages for hasMessages and removeMessages.
         */
        const val WHAT = 0x123
        public val instance: AntiIndulgenceManager = AntiInduHolder.holder
    }

    /**
     * The holder's single instance is created once, during JVM class initialization, when instance
     * is first read through the companion.
     */
    object AntiInduHolder{
        val holder : AntiIndulgenceManager = AntiIndulgenceManager()
    }
}
