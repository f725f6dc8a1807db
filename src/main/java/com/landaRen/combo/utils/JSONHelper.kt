package com.landaren.combo.utils

import com.landaRen.support.utils.GsonUtils

object JSONHelper {
    /** The object of class clazz that the JSON text holds, null when it does not parse. */
    fun <T> fromJSON(json: String, clazz: Class<T>): T? = GsonUtils.toBean(json, clazz)
}
