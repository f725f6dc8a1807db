package com.torvinor.support.base.utils

object Utility {
    /**
     * True when the text is a whole number, as an env code must be.
     */
    fun numberValid(value: String?): Boolean = value?.toIntOrNull() != null
}
