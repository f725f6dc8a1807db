@file:JvmName("ToolsKt")

package com.torvinor.support.base

import android.net.Uri
import android.text.TextUtils

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.io.use

/**
 * Uppercase table. The result is lowercased before returning.
 */
private val hexCode = "0123456789ABCDEF".toCharArray()

fun File.getMd5(): String {
    return try {
        this.inputStream().use { fis ->
            val digester = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192)
            var len = fis.read(buffer)
            // read returns -1 at end of stream.
            while (len > 0) {
                digester.update(buffer, 0, len)
                len = fis.read(buffer)
            }
            val digestBytes = digester.digest()
            val sb = StringBuilder(2 * digestBytes.size)
            for (b in digestBytes) {
                // High nibble first. Masking with 0xf drops sign extension, so byte 0xAB gives
                // "AB", lowercased to "ab". The 16 MD5 bytes give 32 characters.
                sb.append(hexCode[b.toInt() shr 4 and 0xf])
                sb.append(hexCode[b.toInt() and 0xf])
            }
            sb.toString().lowercase()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

/**
 * Stops at the first null or empty-string value and reports only that key. onSuccess fires only if
 * none is found. Non-string values are checked only for null.
 */
inline fun Map<String, Any?>.valueIsNotNull(
    excludeKeys: List<String>? = null,
    simpleCallback: SimpleCallback<String, String>?
) {
    for ((key, value) in this) {
        if (excludeKeys?.contains(key) == true) {
            continue
        }
        if (value == null) {
            simpleCallback?.onFailed("$key\u7684value\u662fnull")
            return
        }
        if (value is String) {
            if (TextUtils.isEmpty(value)) {
                simpleCallback?.onFailed("$key\u7684value\u662f\u7a7astring")
                return
            }
        }
    }
    simpleCallback?.onSuccess("")
}

/**
 * mustContainKeys is changed in place. Keys found in the query are removed, and removal happens
 * before the exclude check, so excluded keys still count as present.
 */
inline fun Uri.queryIsNotNull(
    excludeKeys: List<String>? = null,
    mustContainKeys: MutableList<String>? = null,
    simpleCallback: SimpleCallback<String, String>?
) {
    for (key in this.queryParameterNames) {
        if (mustContainKeys?.contains(key) == true) {
            mustContainKeys.remove(key)
        }
        if (excludeKeys?.contains(key) == true) {
            continue
        }

        if (TextUtils.isEmpty(this.getQueryParameter(key))) {
            simpleCallback?.onFailed("$key \u7684query\u662f\u7a7a")
            return
        }
    }
    if (mustContainKeys?.isNotEmpty() == true) {
        simpleCallback?.onFailed("\u5fc5\u987b\u5305\u542b\u7684\u53c2\u6570\u6ca1\u6709$mustContainKeys")
        return
    }
    simpleCallback?.onSuccess("")
}
