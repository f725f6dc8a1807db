/*
 * Checks the headset Bluetooth permission, or requests it and answers through an invoke callback.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

interface IHeadsetBluetoothModuleInternal : IComboModuleInterfaceRoot {
    fun headSetBluetoothPermissionOpen(): Boolean

    fun requestHeadSetPermission(callback: IInvokeCallback)
}
