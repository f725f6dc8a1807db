package com.landaren.combo.framework

import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.InvokeResult

/**
 * Answers the invoke with this index through every callback interceptor, the sender to the game
 * last. A negative index (a broadcast or a legacy call) answers nothing.
 */
open class DefaultInvokeCallback(private val index: Int, private val funcName: String) : IInvokeCallback {
    override fun callback(code: Int, message: String, vararg data: Pair<String, Any?>) =
        deliver(InvokeResult(index, code, message, if (data.isEmpty()) null else mapOf(*data)))

    override fun callbackSuccess(message: String, vararg data: Pair<String, Any?>) = callback(0, message, *data)

    override fun callbackSuccess(message: String, data: String) = deliver(InvokeResult(index, 0, message, data))

    override fun callbackPlainText(text: String) = deliver(InvokeResult(index, 0, "", text))

    override fun invokeName() = funcName

    private fun deliver(result: InvokeResult) {
        if (index < 0) return
        SDKInternalTracer.reportCallback(index, funcName, result.toString())
        ComboInternal.getCallbackInterceptors().toList().forEach { it.intercept(result) }
    }
}
