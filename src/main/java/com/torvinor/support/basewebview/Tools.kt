package com.torvinor.support.basewebview

import com.torvinor.support.base.BaseInfo

/**
 * Texts of the web view screens in the game's language; a key with no text shows as itself.
 */
object Tools {
    @JvmStatic
    fun getString(key: String): String = BaseInfo.instance.getString(key) ?: key
}
