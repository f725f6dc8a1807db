package com.torvinor.support.base.info

/**
 * The app identity of the current env.
 */
data class EnvInfo(val env: Int, val appId: Int, val appKey: String)
