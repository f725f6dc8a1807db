/*
 * Builds the API base address, request headers and agreement page URLs for the UA module. The
 * address fields start with defaults, and setEnv replaces all five from ConfigCenter for one env
 * and game biz. Later reads then see the configured domain. Each agreement template takes four %s
 * values, which getAgreementUrl fills in the order appId, language, channelId, biz.
 */
package com.torvinor.module.ua.constants

import com.torvinor.module.ua.UAContext
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import java.net.URLEncoder
import java.util.HashMap

object UADomain {
    var base = "https://api-sdk.example/"
    var privateAgreement = "https://user.example#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var userAgreement = "https://user.example#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var minorsAgreement = "https://user.example#/about/teenagerAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var thirdPrivacy = "https://user.example#/about/thirdPrivacyAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"

    /**
     * Until this runs, the default values above stay in use for the base address and every
     * agreement link.
     */
    fun setEnv(env: Int, gameBiz: String) {
        val config = ConfigCenter.loadConfig(env, gameBiz)
        base = config.apiSDKDomain
        privateAgreement = config.userDomain + "?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
        userAgreement = config.userDomain + "?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
        minorsAgreement = config.userDomain + "?type=sdk#/about/teenagerAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
        thirdPrivacy = config.userDomain + "?type=sdk#/about/thirdPrivacyAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    }

    /**
     * 获取请求所需的header
     */
    fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()

        headers["x-rpc-device_id"] = SDKInfo.deviceId()
        // Free-text device values go through URLEncoder, so a space becomes + and non-ASCII
        // characters become percent escapes, which keeps the header values ASCII.
        headers["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getDeviceVersion())
        headers["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
        headers["x-rpc-device_name"] = URLEncoder.encode(DeviceUtils.getUserName(ComboApplication.getContext()))
        headers["x-rpc-client_type"] = SDKInfo.clientType.toString()
        headers["x-rpc-device_fp"] = DeviceUniqueIdentifier.obtain()
        // Language is read through UAContext and so falls back to a default when unset. The
        // channel id header below takes SDKInfo.channelId unmapped, unlike UAContext.channelId.
        headers["x-rpc-language"] = URLEncoder.encode(UAContext.language)
        headers["x-rpc-channel_version"] = URLEncoder.encode(SDKInfo.channelVersion)
        headers["x-rpc-channel_id"] = SDKInfo.channelId.toString()
        return headers
    }

    // 协议
    fun getAgreementUrl(
        type: Int,
        appId: String,
        language: String,
        channelId: String,
        biz: String
    ): String {
        // Unknown codes, including 3, fall back to the user agreement. For example, type 2 with
        // appId "4", language "en", channelId "1" and biz "x" fills the privacy template with
        // those four values in that order.
        val format = when (type) {
            1 -> userAgreement
            2 -> privateAgreement
            4 -> minorsAgreement
            5 -> thirdPrivacy
            else -> userAgreement
        }
        return java.lang.String.format(format, appId, language, channelId, biz)
    }
}
