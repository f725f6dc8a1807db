/*
 * Parses the runtime JSON once at construction and serves string lookups from its top level or its
 * "ext" object, turning missing or empty values into null.
 */
package com.torvinor.support.config

import org.json.JSONObject

data class RuntimeConfig(private val configString: String) {
    private val runtimeJson: JSONObject = JSONObject(configString)
    private val extensionJson: JSONObject = runtimeJson.optJSONObject("ext") ?: JSONObject()

    fun extensionValue(key: String): String? {
        return extensionJson.optString(key).takeIf { it != "" }
    }

    fun load(key: String): String? {
        return runtimeJson.optString(key).takeIf { it != "" }
    }

    fun game(): String {
        return load("game")!!
    }
}
