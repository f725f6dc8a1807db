package com.torvinor.framework.base

/**
 * Hands a legacy result to the game's receiver; before FrameworkHandler.init there is none.
 */
object CallbackHandler {
    fun getInstance() = this

    fun callback(funcName: String?, data: String?) {
        SDKConfig.getInstance().comboCallback?.callback(funcName, data)
    }
}
