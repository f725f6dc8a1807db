/*
 * Chooses the host for notice requests and builds the three notice endpoints from it. getUrl maps
 * the environment code from H.getEnv() to a fixed host. For four of the codes it instead fills the
 * game domain from BaseInfo into a host template. base() prefers a "noticeURL" value from
 * ConfigCenter's current config and falls back to getUrl only when that value is empty.
 */
package com.torvinor.module.notice.constants

import android.text.TextUtils
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.config.ConfigCenter

object NoticeH {
    const val PRO_CN = "https://api-takumi.landaren.com/"
    const val PRO_OS = "https://api-os-takumi.landaren.com/"

    /**     * 测试环境URL路径     */
    const val TEST_CN = "https://devapi-takumi.landaren.com/"

    /**     * 沙盒环境URL路径     */
    const val SANDBOX_CN = "https://sandbox-api.landaren.com/"
    const val SANDBOX_OS = "https://sandbox-api-os.landaren.com/"

    /**     * pre环境URL路径     */
    const val PRE_CN = "https://preapi-takumi.landaren.com/"
    const val PRE_OS = "https://preapi-os-takumi.landaren.com/"

    const val BETA_CN = "https://api-beta.landaren.com/"
    const val BETA_OS = "https://api-beta-os.landaren.com/"

    /**
     * Templates whose %s is replaced with the domain from BaseInfo.
     */
    const val GAME_PRO_CN = "https://%s-api.landaren.com/"
    const val GAME_PRO_OS = "https://%s-api-os.landaren.com/"

    /**
     * Any code not listed, including an unset one, keeps the TEST_CN default. Codes "0" and "19"
     * share one branch, as do "2" and "20": with a non-empty domain such as "abc", the first pair
     * gives the CN template with "abc" in place of %s, and an empty domain gives PRO_CN or PRO_OS.
     */
    fun getUrl(): String {
        var url: String = TEST_CN
        when (H.getEnv()) {
            "10" -> url = BETA_CN
            "11" -> url = BETA_OS
            "0" -> url = if (!TextUtils.isEmpty(BaseInfo.instance.getDomain())) {
                java.lang.String.format(GAME_PRO_CN, BaseInfo.instance.getDomain())
            } else {
                PRO_CN
            }
            "2" -> url = if (!TextUtils.isEmpty(BaseInfo.instance.getDomain())) {
                java.lang.String.format(GAME_PRO_OS, BaseInfo.instance.getDomain())
            } else {
                PRO_OS
            }
            "19" -> url = if (!TextUtils.isEmpty(BaseInfo.instance.getDomain())) {
                java.lang.String.format(GAME_PRO_CN, BaseInfo.instance.getDomain())
            } else {
                PRO_CN
            }
            "1" -> url = SANDBOX_CN
            "20" -> url = if (!TextUtils.isEmpty(BaseInfo.instance.getDomain())) {
                java.lang.String.format(GAME_PRO_OS, BaseInfo.instance.getDomain())
            } else {
                PRO_OS
            }
            "3" -> url = SANDBOX_OS
            "4" -> url = PRE_CN
            "5" -> url = PRE_OS
            "6", "7", "8" -> url = TEST_CN
            "9" -> url = BETA_CN
        }


        return url
    }

    /** The notice server: the env's "noticeURL" setting, else the fixed host of the env. */
    private fun base(): String = ConfigCenter.currentConfig().url("noticeURL").ifEmpty { getUrl() }

    /**
     * These are getters, not stored values, so each read calls base() again and reflects the
     * current config and environment. This one ends in "?", leaving the query string to be
     * appended.
     */
    val checkPopNoticeUrl: String
        get() = base() + "notice/api/checkPopNotice?"
    val checkPopImagesUrl: String
        get() = base() + "notice/api/getAlertPic"
    val consumePopImageUrl: String
        get() = base() + "notice/api/consumeAlertPic"
}
