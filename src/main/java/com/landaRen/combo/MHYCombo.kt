package com.landaren.combo

import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule

/**
 * The SDK's modules as its own parts reach them; the login module is absent until one is built.
 */
object MHYCombo {
    fun accountModule() = ModulesManager.loadModule("login") as? IChannelModule
}
