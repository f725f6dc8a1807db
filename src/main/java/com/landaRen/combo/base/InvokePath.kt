package com.landaren.combo.base

/**
 * A name the game calls, split at its first underscore: "launch_open_url" is module "launch",
 * method "open_url".
 */
class InvokePath(val moduleName: String, val methodName: String, val params: String?, val index: Int) {
    companion object {
        fun fromPath(invokeFuncName: String, params: String?, index: Int = -1): InvokePath {
            val cut = invokeFuncName.indexOf('_')
            return if (cut < 0) {
                InvokePath(invokeFuncName, "", params, index)
            } else {
                InvokePath(invokeFuncName.substring(0, cut), invokeFuncName.substring(cut + 1), params, index)
            }
        }
    }
}
