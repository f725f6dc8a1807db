package com.landaren.combo.base

/**
 * Serves the functions of one module marker: invoke answers later through a callback by index,
 * invokeReturn answers at once.
 */
interface IComboDispatcher {
    fun invoke(functionName: String, params: String?, index: Int)

    fun invokeReturn(functionName: String, params: String?): String
}
