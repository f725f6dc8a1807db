package com.landaren.combo.plugin.ui

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.INormalCallback

/**
 * Answers the game's plugin_do_action with what the element's action reports.
 */
class InvokeWithActionIndexCallback(private val callback: IInvokeCallback) : INormalCallback {
    override fun onSuccess(message: String) {
        callback.callbackSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.callback(code, e.message ?: e.toString())
    }
}
