package com.landaren.combo.base

/**
 * One link of the invoke chain: it passes the call on with invocation.proceed(), or ends it.
 */
interface IInvokeInterceptor {
    fun intercept(invocation: Invocation)
}
