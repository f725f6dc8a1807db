package com.torvinor.support.base

/**
 * A check's result: onSuccess when it passes, onFailed with the reason when it does not.
 */
fun interface SimpleCallback<S, F> {
    fun onSuccess(result: S)

    fun onFailed(failedReason: F) {}
}
