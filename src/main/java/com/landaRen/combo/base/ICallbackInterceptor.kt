/*
 * DefaultInvokeCallback hands each answer's InvokeResult to every interceptor that ComboInternal
 * lists, in turn.
 */
package com.landaren.combo.base

interface ICallbackInterceptor {
    fun intercept(invokeResult: InvokeResult)
}
