/*
 * Holds the SDK's network base URLs and builds the common request headers. The four base URLs
 * start with fixed defaults and change only through the env setter, which reloads all of them from
 * ConfigCenter.currentConfig(). Code that reads base or cdnBase for a new environment must
 * therefore run after env is assigned. getHeader collects device, SDK and config values into a
 * fresh map on each call, and its ext overload layers caller entries on top. The region and dev
 * flags are worked out on each read and are not stored.
 */
package com.torvinor.support.base

import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import java.net.URLEncoder

object H {
    var base = "https://api-sdk.example/"
        private set
    var cdnBase = "https://sdk-static.example/"
        private set
    var cdnConfigCenterBase = "https://sdk-static.example/"
        private set
    var languageBase = "https://webstatic.example/admin/mi18n/plat_oversea/m202003049/"
        private set
    /**
     * The field is stored before the config is read. Any assignment, even of the same value,
     * replaces all four bases together, so none keeps its default after the first assignment.
     */
    var env: String = "0"
        set(value) {
            field = value
            // 切换环境后从配置中心刷新各域名
            val currentConfig = ConfigCenter.currentConfig()
            base = currentConfig.apiSDKDomain
            cdnBase = currentConfig.cdnDomain
            cdnConfigCenterBase = currentConfig.configDomain
            // The fixed path is appended directly to the config's multi-language domain, so that
            // domain needs a trailing slash to form a valid URL.
            languageBase = "${currentConfig.multiLanguageDomain}admin/mi18n/plat_oversea/m202003049/"
        }

    /**
     * Read from the config on every access, never cached; true only when area is exactly "os".
     */
    val isOversea: Boolean
        get() = ConfigCenter.currentConfig().area == "os"

    /**
     * The JvmName annotations give Java callers method names that differ from the JVM getters
     * generated for the properties of the same name, so the two do not clash.
     */
    @JvmName("isOverseaFun")
    fun isOversea() = isOversea

    @JvmName("baseFun")
    fun getBase() = base

    @JvmName("envFun")
    fun getEnv() = env

    val header: Map<String, String>
        @JvmName("headerMap") get() = getHeader()

    /**
     * Only env values "1", "3", "6" and "7" count as dev; the default "0" yields false.
     */
    val isDev: Boolean
        get() {
            return "1" == env || "3" == env || "6" == env || "7" == env
        }


    /**
     * Caller entries are put after the built headers, so an ext key such as "x-rpc-language"
     * replaces the built value.
     */
    fun getHeader(ext: Map<String, String>): Map<String, String> {
        val map = getHeader().toMutableMap()
        map.putAll(ext)
        return map
    }

    /**
     * Every value is fetched afresh on each call, so a changed language or config shows up in the
     * next request.
     */
    fun getHeader(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()


        // Only the version, model and device name pass through URLEncoder, so a model such as
        // "Pixel 7" is sent as "Pixel+7"; the other values go out unencoded.
        headers["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getDeviceVersion())
        headers["x-rpc-device_id"] = SDKInfo.deviceId()
        headers["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
        headers["x-rpc-device_name"] = URLEncoder.encode(DeviceUtils.getUserName(BaseInfo.instance.activity))
        headers["x-rpc-client_type"] = SDKInfo.clientType.toString()

        headers["x-rpc-language"] = SDKInfo.callerInfo.language
        headers["x-rpc-channel_version"] = SDKInfo.channelVersion

        headers["x-rpc-mdk_version"] = SDKInfo.comboVersion

        headers["x-rpc-game_biz"] = ConfigCenter.currentConfig().gameBiz


        headers["x-rpc-channel_id"] = SDKInfo.channelId.toString()

        headers["x-rpc-device_fp"] = DeviceUniqueIdentifier.obtain()

        return headers
    }

    /**
     * The %s is left for the caller to fill through string formatting.
     */
    val langPath: String
        get() = "m202003049-%s.json"

    val languageVersionPath: String
        get() = "m202003049-version.json"
}
