package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule.IUACallback

/**
 * The caller waiting for the agreement shown now: the game (launch) or the login flow.
 */
object CallbackManager {
    private var callback: IUACallback? = null

    fun setCallback(callback: IUACallback) {
        this.callback = callback
    }

    fun clearCallback() {
        callback = null
    }

    fun callbackInvoke(block: (IUACallback) -> Unit) {
        callback?.let(block)
    }
}
