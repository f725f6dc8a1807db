package com.torvinor.support.base

/**
 * The env the SDK's requests go to. setEnv hands it to H, which re-reads every domain from
 * ConfigCenter's current config.
 */
object SdkNetConfig {

    val isOversea: Boolean
        get() = H.isOversea

    @JvmName("isOverseaFun")
    fun isOversea() = isOversea

    fun isDev() = H.isDev

    fun setEnv(env: String) {
        H.env = env
    }
}
