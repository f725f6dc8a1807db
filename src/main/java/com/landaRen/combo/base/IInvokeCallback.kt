package com.landaren.combo.base

/**
 * The answer to one invoke. data pairs become a JSON object, a String data is sent as it is.
 */
interface IInvokeCallback {
    fun callback(code: Int, message: String, vararg data: Pair<String, Any?>)

    fun callbackSuccess(message: String, vararg data: Pair<String, Any?>)

    fun callbackSuccess(message: String, data: String)

    fun callbackPlainText(text: String)

    fun invokeName(): String = ""
}
