package com.landaren.combo.base

/**
 * A call on its way down the interceptor chain, at the given position.
 */
class Invocation(val invokePath: InvokePath, private val interceptors: List<IInvokeInterceptor>, private val position: Int) {
    fun proceed() {
        interceptors.getOrNull(position + 1)?.intercept(Invocation(invokePath, interceptors, position + 1))
    }
}
