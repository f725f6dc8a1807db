package com.landaren.combo.base

/**
 * Lists the module objects and dispatchers of the build: marker to class name, in init order.
 */
interface IComboModuleFactory {
    fun loadComboModules(): Map<String, String>

    fun loadDispatchers(): Map<String, String>
}
