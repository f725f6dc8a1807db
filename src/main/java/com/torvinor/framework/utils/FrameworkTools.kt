/*
 * Exposes the toIntSafely extension as a static call for Java callers.
 */
package com.torvinor.framework.utils

import com.torvinor.framework.toIntSafely

object FrameworkTools {
    @JvmStatic
    fun stringToIntSafely(value: String?, defaultValue: Int) = value.toIntSafely(defaultValue)
}
