/*
 * Shares from a params string and reports through an optional callback; it also receives game
 * lifecycle events.
 */
package com.landaren.combo.interf

interface IShareModule : IComboModuleInterfaceRoot, IGameLifecycle {
    interface IShareCallback {
        fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any?>)
    }

    fun share(params: String?, callback: IShareCallback?)
}
