/*
 * A DNS module that may hand out an IDns, or null.
 */
package com.landaren.combo.interf

interface IDnsModuleInternal : IComboModuleInterfaceRoot {
    fun getInstance(): IDns?
}
