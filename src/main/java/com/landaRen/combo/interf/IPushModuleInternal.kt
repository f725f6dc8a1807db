/*
 * A push module whose alias type can be set, with null allowed.
 */
package com.landaren.combo.interf

interface IPushModuleInternal : IComboModuleInterfaceRoot {
    fun setAliasType(alias: String?)
}
