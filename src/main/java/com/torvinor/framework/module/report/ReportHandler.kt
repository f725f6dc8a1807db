/*
 * Turns game event JSON into a stored report record, using context merged earlier through setInfo.
 * setInfo parses JSON into InfoEntity and merges it into the shared baseInfo. reportEvent parses
 * an event, checks it against baseInfo and builds a ReportEntity with device, user, version and
 * log sections. It then hands the serialized report to PersistenceWorker and starts ReportWorker.
 * setInfo has to supply applicationId and applicationName first, because the check in
 * GameReportEntity.isNotEmpty reads them from the same singleton.
 */
package com.torvinor.framework.module.report

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import java.util.UUID

class ReportHandler private constructor() {

    companion object {
        /**
         * Points to the single ReportHandler created by the ReportHandlerHolder initializer.
         */
        var instance: ReportHandler = ReportHandlerHolder.holder
    }

    private object ReportHandlerHolder {
        val holder = ReportHandler()
    }

    /**
     * Shared state that builds up across setInfo calls and is read by every reportEvent and by
     * GameReportEntity.isNotEmpty.
     */
    val baseInfo: InfoEntity = InfoEntity()

    /**
     * Gson leaves JSON keys that are absent at the InfoEntity defaults, so copy only takes the
     * keys that were sent; a null parse result changes nothing.
     */
    fun setInfo(params: String?) {
        val entity = GsonUtils.toBean(params, InfoEntity::class.java)
        baseInfo.copy(entity)
    }

    fun reportEvent(params: String?) {
        // Null or empty input returns silently, with no error log.
        if (TextUtils.isEmpty(params)) return
        val entity = GsonUtils.toBean(params, GameReportEntity::class.java)
        if (entity?.isNotEmpty() == true) {
            val report = ReportEntity()
            // Seconds, cut down from milliseconds by integer division; for example 1234567 ms
            // gives "1234". The same string is used again as logTime.
            val timeStamp = "${System.currentTimeMillis() / 1000}"
            report.eventTime = timeStamp
            report.applicationId = baseInfo.applicationId
            report.applicationName = baseInfo.applicationName
            // The random UUID makes each call's id different, even for events sent within the same
            // second.
            report.msgId = SDKInfo.deviceId() + "_" + UUID.randomUUID().toString()

            val uploadContent = UploadContent()

            val deviceInfo = DeviceInfo()
            deviceInfo.ip = baseInfo.ip
            deviceInfo.deviceId = SDKInfo.deviceId()
            deviceInfo.deviceName = DeviceUtils.getUserName(ComboApplication.getContext())
            deviceInfo.deviceModel = DeviceUtils.getDeviceModel()
            deviceInfo.bundleId = ComboApplication.getContext().applicationInfo.packageName
            deviceInfo.os = DeviceUtils.getDeviceVersion()
            deviceInfo.registerCps = baseInfo.registerCps
            deviceInfo.currentCps = baseInfo.currentCps
            // Integer division truncates, so 1572864 gives 1 and anything below 1048576 gives 0.
            deviceInfo.ramRemaining =
                DeviceUtils.getRamSpaceRemaining(ComboApplication.getContext()) / 1024 / 1024
            deviceInfo.networkType = DeviceUtils.getNetworkType(ComboApplication.getContext())
            deviceInfo.wmac = DeviceUtils.getMacAddress()

            uploadContent.deviceInfo = deviceInfo

            // Without a login module there is no login data either.
            val channelModule = ModulesManager.loadModule("login") as? IChannelModule

            // Mixes uid and tag from baseInfo, level from the event, and account type and openId
            // from the login module. Both of the last two become "" when there is no module or no
            // loginData.
            val userInfo = UserInfo()
            userInfo.uid = baseInfo.uid
            userInfo.level = entity.level
            userInfo.accountType = channelModule?.loginData?.accountType?.toString() ?: ""
            userInfo.openId = channelModule?.loginData?.openId ?: ""
            userInfo.tag = baseInfo.tag

            uploadContent.userInfo = userInfo

            val versionInfo = VersionInfo()
            versionInfo.clientVersion = baseInfo.clientVersion
            versionInfo.sdkEnv = SDKInfo.getEnvInfo().env
            versionInfo.sdkVersion = SDKInfo.getChannelVersion()
            versionInfo.logVersion = ReportModule.moduleVersion

            uploadContent.versionInfo = versionInfo

            val logInfo = LogInfo()
            logInfo.region = baseInfo.region
            logInfo.actionId = entity.eventId
            logInfo.actionName = entity.eventName
            logInfo.cBody = entity.cBody
            logInfo.logTime = timeStamp

            uploadContent.logInfo = logInfo

            report.uploadContent = uploadContent
            // The record is handed to PersistenceWorker before ReportWorker.start() runs, so the
            // worker is started after this event has been passed on.
            PersistenceWorker.recordEvent(GsonUtils.toString(report))

            ReportWorker.start()
        } else {
            // Also reached when the parse gives null, or when eventId or baseInfo's applicationId
            // is still -1; the event is then dropped.
            ComboLog.e("report action error ,the params is empty")
        }
    }

    /**
     * -1 and "" mark a field as not yet supplied; copy relies on these defaults.
     */
    class InfoEntity {

        // 产品ID
        @Expose
        @SerializedName("applicationId")
        var applicationId = -1

        // 产品名
        @Expose
        @SerializedName("applicationName")
        var applicationName = ""

        // 外网IP（游戏传入）
        @Expose
        @SerializedName("ip")
        var ip = ""

        // 客户端版本（游戏传入）
        @Expose
        @SerializedName("client_version")
        var clientVersion = ""

        // 游戏地区（游戏传入）
        @Expose
        @SerializedName("region")
        var region = ""

        // 游戏内部用户id（游戏传入）
        @Expose
        @SerializedName("uid")
        var uid = ""

        // 注册渠道号（游戏传入）
        @Expose
        @SerializedName("register_cps")
        var registerCps = ""

        // 当前渠道号（游戏传入）
        @Expose
        @SerializedName("current_cps")
        var currentCps = ""

        // 用户标识（游戏传入）
        @Expose
        @SerializedName("tag")
        var tag = ""

        /**
         * Overwrites only fields that hold a real value: applicationId other than -1, and strings
         * that are non-empty. A stored value therefore cannot be cleared; if region is "eu", a
         * later call with region "" keeps "eu".
         */
        fun copy(entity: InfoEntity?) {
            entity?.let {
                if (it.applicationId != -1) {
                    applicationId = it.applicationId
                }
            }

            if (!TextUtils.isEmpty(entity?.applicationName)) {
                applicationName = entity?.applicationName ?: ""
            }
            if (!TextUtils.isEmpty(entity?.ip)) {
                ip = entity?.ip ?: ""
            }
            if (!TextUtils.isEmpty(entity?.clientVersion)) {
                clientVersion = entity?.clientVersion ?: ""
            }

            if (!TextUtils.isEmpty(entity?.region)) {
                region = entity?.region ?: ""
            }
            if (!TextUtils.isEmpty(entity?.uid)) {
                uid = entity?.uid ?: ""
            }
            if (!TextUtils.isEmpty(entity?.registerCps)) {
                registerCps = entity?.registerCps ?: ""
            }
            if (!TextUtils.isEmpty(entity?.currentCps)) {
                currentCps = entity?.currentCps ?: ""
            }
            if (!TextUtils.isEmpty(entity?.tag)) {
                tag = entity?.tag ?: ""
            }
        }
    }

    /**
     * Event payload from the game; eventId stays -1 when the JSON leaves it out.
     */
    class GameReportEntity {
        // 事件id（游戏传入）
        @Expose
        @SerializedName("event_id")
        var eventId = -1

        // 事件名（游戏传入）
        @Expose
        @SerializedName("event_name")
        var eventName = ""

        // 操作正文（游戏传入）
        @Expose
        @SerializedName("c_body")
        var cBody = ""

        // 玩家角色等级（游戏传入）
        @Expose
        @SerializedName("level")
        var level = ""

        /**
         * Depends on the singleton's baseInfo as well as on this event, so the same event can fail
         * before setInfo has supplied applicationId and applicationName.
         */
        fun isNotEmpty(): Boolean {
            return eventId != -1
                    && instance.baseInfo.applicationId != -1
                    && !StringUtils.isEmpty(eventName, instance.baseInfo.applicationName)
        }
    }

}
