/*
 * A success carries a message; a failure carries a code and an exception.
 */
package com.landaren.combo.interf

interface INormalCallback {
    fun onSuccess(message: String)

    fun onFailed(code: Int, e: Exception)
}
