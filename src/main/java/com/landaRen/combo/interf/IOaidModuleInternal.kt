/*
 * A module with a readable and writable enable flag alongside the root calls.
 */
package com.landaren.combo.interf

interface IOaidModuleInternal : IComboModuleInterfaceRoot {
    var enable: Boolean
}
