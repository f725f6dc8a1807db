package com.landaren.combo.config

/**
 * The combo layer's name for the app's config center: it serves what
 * com.torvinor.support.config.ConfigCenter has loaded, and the client config BaseInfo fetches.
 */
object ConfigCenter {
    fun currentConfig(): EnvConfig = com.torvinor.support.config.ConfigCenter.currentConfig()

    fun prodConfig() = ComboProdConfig
}
