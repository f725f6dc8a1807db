package com.torvinor.support.base

/**
 * The version of a language file, from the server and in the local version file.
 */
data class VersionEntity(val version: Int = 0)
