package com.torvinor.framework

/**
 * The number in this text, or default when it is null or no number.
 */
fun String?.toIntSafely(default: Int = 0): Int = this?.trim()?.toIntOrNull() ?: default
