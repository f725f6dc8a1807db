package com.landaren.combo.devicefingerprint

import android.content.Context
import android.os.Build

/**
 * The device facts a fetch sends as ext_fields.
 */
internal class RequiredParams {
    /**
     * The value of each named fact; names it does not know are left out.
     */
    fun processExtensionParams(context: Context, extProperties: ArrayList<*>): HashMap<String, String>? {
        val facts = mapOf(
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "osVersion" to Build.VERSION.RELEASE,
            "packageName" to context.packageName
        )
        return extProperties.mapNotNull { name -> facts[name]?.let { name.toString() to it } }.toMap(HashMap())
    }
}
