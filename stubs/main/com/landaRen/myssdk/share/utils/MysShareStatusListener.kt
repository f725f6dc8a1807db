package com.landaren.myssdk.share.utils

/**
 * Stand-in for the community app's share SDK (private, not served): the course of one share.
 */
interface MysShareStatusListener {
    fun onShareStart()

    fun onShareSuccess()

    fun onShareCancel()

    fun onShareError(errorCode: Int)
}
