package com.landaren.combo

import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule

/**
 * The SDK's modules as its own parts reach them; null where the build registers no login module.
 */
object MHYCombo {
    fun accountModule() = ModulesManager.loadModule("login") as? IChannelModule
}
