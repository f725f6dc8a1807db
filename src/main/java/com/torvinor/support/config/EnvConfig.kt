package com.torvinor.support.config

/**
 * One entry of server_env_config.json: the servers and app identity of one env (and game biz).
 * Every field has a default so Gson builds it through the no-argument constructor.
 */
data class EnvConfig(
    val env: Int = 0,
    val gameBiz: String = "",
    val domainPrefix: String? = null,
    val horizontal: Boolean = true,
    val appId: Int = 0,
    val appKey: String = "",
    val channelId: Int = 1,
    /** "os" is oversea, anything else domestic. */
    val area: String = "",
    val apiSDKDomain: String = "",
    val cdnDomain: String = "",
    val configDomain: String = "",
    /** Ends with "/", since H appends the language path to it. */
    val multiLanguageDomain: String = "",
    val dataReportDomain: String = "",
    val userDomain: String = "",
    val urls: Map<String, String>? = null
) : com.landaren.combo.config.EnvConfig {

    override fun isOversea(): Boolean = area == "os"

    override fun url(key: String): String = urls?.get(key) ?: ""
}
