/*
 * Builds a registry of module and dispatcher singletons once, on first access to the object. init
 * loads a factory class by name and asks it for marker-to-class-name pairs. Each class is then
 * resolved to its object instance by reflection. Class names that fail to load are skipped without
 * notice. Afterwards, lookups only read the two maps, and dispatchers() returns the concurrent map
 * itself rather than a copy.
 */
package com.landaren.combo.framework

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IComboModuleFactory
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import java.util.concurrent.ConcurrentHashMap

object ModulesManager {

    // Filled once, in the factory's order, which is the order the modules are started in.
    private val mModules = LinkedHashMap<String, IComboModuleInterfaceRoot>()
    private val mDispatchers = ConcurrentHashMap<String, IComboDispatcher>()

    init {
        val classLoader = this.javaClass.classLoader
            ?: throw RuntimeException("cannot found classloader when load support Modules.")
        "com.landaren.combo.ComboModuleFactoryImpl".let {
            val factory =
                classLoader.loadClass(it).newInstance() as IComboModuleFactory
            factory.loadComboModules().forEach { (marker, clazz) ->
                reflectObjectInstanceByClassName<IComboModuleInterfaceRoot>(
                    classLoader,
                    clazz,
                )?.let {
                    // If a marker repeats, the later instance replaces the earlier one but keeps
                    // the first one's place in the start order.
                    mModules[marker] = it
                }
            }
            factory.loadDispatchers().forEach { (marker, clazz) ->
                reflectObjectInstanceByClassName<IComboDispatcher>(
                    classLoader,
                    clazz,
                )?.let {
                    mDispatchers[marker] = it
                }
            }
        }
    }

    fun loadModule(moduleName: String): IComboModuleInterfaceRoot? {
        return mModules[moduleName]
    }

    fun comboModules(): Collection<IComboModuleInterfaceRoot> {
        // This is a live view of the map's values, in insertion order.
        return mModules.values
    }

    fun dispatchers(): ConcurrentHashMap<String, IComboDispatcher> {
        return mDispatchers
    }

    // Loads the class and returns its Kotlin object singleton, or null if the class is absent.
    private fun <T> reflectObjectInstanceByClassName(
        classLoader: ClassLoader,
        className: String,
    ): T? {
        val clazz = try {
            classLoader.loadClass(className)
        } catch (e: Exception) {
            return null
        }
        LogUtils.v("combo reflect class: $className")
        // The class must expose a static INSTANCE field, or getField throws. The cast to T is
        // unchecked, so a wrong type is not caught here.
        return clazz.getField("INSTANCE").get(null) as T?
    }
}
