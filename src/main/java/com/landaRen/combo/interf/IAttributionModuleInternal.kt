/*
 * Declares an attribution module contract with lifecycle hooks: an init callback, order, pay,
 * login and custom events sent as string maps, and provider value updates.
 */
package com.landaren.combo.interf

/**
 * fileName: IAttributionModuleInternal
 */
interface IAttributionModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {
    fun setOnAttributionInit(callback: () -> Unit)
    fun reportOrder(params: Map<String, String>)
    fun reportPay(params: Map<String, String>)
    fun reportLogin(params: Map<String, String>)

    fun reportAttribution(eventName: String, params: Map<String, String>, isDefault: Boolean = false)
    fun updateProviderValue(key: String, value: String)
}
