package com.torvinor.module.ua

import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.Tools

/**
 * The game's look for the agreement screens (colours, button images), from config_combo.json.
 */
object Resources {
    private var gameResource: Map<String, String> = emptyMap()

    fun loadConfig() {
        gameResource = Tools.getConfigMapJson(ComboApplication.getContext(), "config_combo.json")
    }

    fun getGameResource(): Map<String, String> = gameResource
}
