package com.landaren.combo.devicefingerprint

/**
 * Hands a fetch's outcome to the task's callback on the task's handler.
 */
internal class FingerprintCallback(private val task: FetchFingerprintTask) : NetEngine.CommonCallback {
    override fun onSuccess(result: String) {
        task.handler.post { task.callback.onSuccess(result) }
    }

    override fun onFailed(message: String) {
        task.handler.post { task.callback.onFailed(message) }
    }
}
