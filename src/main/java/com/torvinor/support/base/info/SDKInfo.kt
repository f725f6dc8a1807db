/*
 * Holds process-wide SDK identity and environment values: initSDKInfo fills the private fields
 * from ConfigCenter and the device, while callerInfo carries values a caller sets at runtime.
 * Accessors such as gameBiz(), game(), domainPrefix() and deviceId() prefer a non-empty callerInfo
 * value and otherwise fall back to the field read at init. envInfo and game are lateinit, so
 * initSDKInfo must run before they are read. updateWithEnv and updateWithEnvAndGameBiz later
 * rebuild envInfo for another environment.
 */
package com.torvinor.support.base.info

import android.content.Context
import android.content.pm.ActivityInfo
import com.torvinor.support.base.BuildConfig
import com.torvinor.support.base.SdkNetConfig
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.config.EnvConfig
import java.net.URLEncoder
import java.util.Locale

/**
 *
 * 主要用于提供上层信息
 *
 */
object SDKInfo {
    lateinit var envInfo: EnvInfo
        private set

    private lateinit var game: String
    /**
     * Starts with empty strings so each priority accessor falls back to the initialized fields
     * until the caller fills a value; only the fifth value is preset, "en" when oversea and
     * "zh-cn" otherwise.
     */
    val callerInfo = CallerInfo(
        "", "", "", "",
        if (SdkNetConfig.isOversea) "en" else "zh-cn",
        "", ""
    ) // 动态数据都写进来

    /** 调用方身份  */
    var clientType = 2
        private set

    var channelId = 1
        private set
    private var subChannelId = 1

    /** 渠道版本信息  */
    var channelVersion = ""
        private set

    /** SDK版本号  */
    var comboVersion = "0.0.0"
        private set

    /** 上游横竖屏配置方向 ActivityInfo  */
    var orientation = 0
        private set

    private var gameBiz = ""
    private var domainPrefix = ""
    private var deviceId = ""

    /**
     * JvmName gives these explicit getters distinct JVM names so they do not clash with the
     * getters Kotlin generates for the properties of the same names.
     */
    @JvmName("envInfoFun")
    fun getEnvInfo() = envInfo

    @JvmName("callerInfoFun")
    fun getCallerInfo() = callerInfo

    @JvmName("clientTypeFun")
    fun getClientType() = clientType

    @JvmName("channelIdFun")
    fun getChannelId() = channelId

    @JvmName("channelVersionFun")
    fun getChannelVersion() = channelVersion

    fun initSDKInfo(context: Context) {
        val envConfig = ConfigCenter.loadConfig(0)
        val runtimeConfig = ConfigCenter.runtimeConfig()
        comboVersion = BuildConfig.COMBO_VERSION

        // Missing extension keys fall back to 1, and a missing client_type falls back to 2; a
        // present value that is not a number makes toInt throw NumberFormatException.
        channelId = runtimeConfig.extensionValue("channel_id")?.toInt() ?: 1
        domainPrefix = envConfig.domainPrefix ?: ""
        gameBiz = envConfig.gameBiz
        orientation = if (envConfig.horizontal) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        clientType = runtimeConfig.load("client_type")?.toInt() ?: 2
        subChannelId = runtimeConfig.extensionValue("sub_channel_id")?.toInt() ?: 1
        initDeviceId(context)
        game = ConfigCenter.runtimeConfig().game()
        // When channel_version is absent, the SDK combo version set above is used instead.
        channelVersion = ConfigCenter.runtimeConfig().extensionValue("channel_version") ?: comboVersion
        envInfo = toEnvInfo(envConfig)
    }

    fun initDeviceId(context: Context) {
        deviceId = DeviceUtils.getDeviceID(context.applicationContext)
    }

    /**
     * Copies the new environment's gameBiz into callerInfo, so gameBiz() returns it ahead of the
     * value read at init.
     */
    fun updateWithEnv(env: Int) {
        val envConfig = ConfigCenter.loadConfig(env)
        callerInfo.gameBiz = envConfig.gameBiz
        envInfo = toEnvInfo(envConfig)
    }

    fun updateWithEnvAndGameBiz(env: Int, gameBiz: String) {
        callerInfo.gameBiz = gameBiz
        envInfo = envInfoByEnvAndGameBiz(env, gameBiz)
    }

    /**
     * @return 指定环境和游戏的配置信息
     */
    fun envInfoByEnvAndGameBiz(env: Int, gameBiz: String): EnvInfo {
        val envConfig = ConfigCenter.loadConfig(env, gameBiz)
        return toEnvInfo(envConfig)
    }

    fun targetGame(): String =
        priorityValue(callerInfo.game, game)

    /**
     * 设备编号
     */
    fun deviceId(): String {
        // The caller's device id wins when non-empty, and the chosen value is URL-encoded for use
        // in a query string.
        return URLEncoder.encode(priorityValue(callerInfo.deviceId, deviceId))
    }

    fun domainPrefix(): String {
        return priorityValue(callerInfo.domainPrefix, domainPrefix)
    }

    fun gameBiz(): String {
        return priorityValue(callerInfo.gameBiz, gameBiz)
    }

    fun game(): String =
        priorityValue(callerInfo.game, game)

    fun subChannelId(): Int {
        // A stored value of 1, which is also the default, counts as unset and is replaced by the
        // region value: 0 oversea, 1 domestic. For example, sub_channel_id 5 returns 5.
        return if (subChannelId == 1) officialPackageChannelId() else subChannelId
    }

    /**
     *
     * @return 三位国家代码    范例：CHN
     */
    fun countryCode(): String {
        // Java returns an empty string when the default locale has no country, and throws
        // MissingResourceException when no three-letter code exists.
        return Locale.getDefault().isO3Country
    }



    /**
     * 区分国内外
     *
     * @return 1 国内 0 国外
     */
    private fun officialPackageChannelId(): Int {
        return if (SdkNetConfig.isOversea) 0 else 1
    }

    private fun toEnvInfo(envConfig: EnvConfig): EnvInfo {
        return EnvInfo(envConfig.env, envConfig.appId, envConfig.appKey)
    }

    // 优先取 pri，不被接受时取 default
    private fun <T> priorityValue(
        pri: T,
        default: T,
        accept: (T) -> Boolean = { it != null && it.toString().isNotEmpty() }
    ) = if (accept(pri)) pri else default
}
