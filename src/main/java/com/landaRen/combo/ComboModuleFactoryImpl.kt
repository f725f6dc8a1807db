package com.landaren.combo

import com.landaren.combo.base.IComboModuleFactory

/**
 * The module objects and dispatchers of this build, by marker, in the order their init needs.
 */
class ComboModuleFactoryImpl : IComboModuleFactory {
    override fun loadComboModules() = linkedMapOf<String, String>()

    override fun loadDispatchers() = linkedMapOf<String, String>()
}
