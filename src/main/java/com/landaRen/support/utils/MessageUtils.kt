package com.landaRen.support.utils

/**
 * Log and callback messages made of parts: "what | why | error".
 */
object MessageUtils {
    @JvmStatic
    fun makeMessage(vararg parts: Any?): String = parts.joinToString(" | ")
}
