package com.torvinor.support.base.entity

/**
 * The fonts the server offers: each with its file name, download URL and md5.
 */
data class FontRootEntity(val fonts: List<FontEntity>? = null) {
    data class FontEntity(val name: String = "", val url: String? = null, val md5: String? = null)
}
