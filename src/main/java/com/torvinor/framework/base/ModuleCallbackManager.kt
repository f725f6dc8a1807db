package com.torvinor.framework.base

/**
 * Carries a result back to the legacy module that asked for it.
 */
class ModuleCallbackManager {
    private var modules: Map<String, BaseModule> = emptyMap()

    fun register(modules: Map<String, BaseModule>?) {
        this.modules = modules ?: emptyMap()
    }

    fun callback(moduleName: String?, result: String?) {
        modules[moduleName]?.moduleCall("framework", "module_callback", result)
    }
}
