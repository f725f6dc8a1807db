package com.landaRen.support.http

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val code: Int, val msg: String?, val e: Throwable? = null) : Result<Nothing>()
}

object APIUtils {
    /**
     * Runs the call on the IO dispatcher: retcode 0 gives Success, another code or a failure Error.
     */
    suspend fun <T> wrap(call: suspend CoroutineScope.() -> BaseResponse<T>): Result<T> = try {
        val response = withContext(Dispatchers.IO, call)
        if (response.isSuccess) Result.Success(response.data) else Result.Error(response.retCode, response.toast)
    } catch (e: Exception) {
        Result.Error(OkhttpHelper.DATA_ERROR, e.message, e)
    }
}
