package com.landaren.combo.config

/**
 * The combo layer's view of an env: com.torvinor.support.config.EnvConfig, loaded by the app's
 * config center, is the one implementation.
 */
interface EnvConfig {
    fun isOversea(): Boolean

    /** The URL the env config names under key, "" when it names none. */
    fun url(key: String): String
}
