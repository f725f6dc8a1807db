/*
 * Shows the agreement in three ways, each answering through an IUACallback; it can also hide it
 * and holds a skipFlag.
 */
package com.landaren.combo.interf

interface IUAModuleInternal : IUAModule, IComboModuleInterfaceRoot {
    var skipFlag: Boolean

    fun show(callback: IUAModule.IUACallback)

    fun showWithParams(params: String, callback: IUAModule.IUACallback)

    fun showWithToken(params: String, callback: IUAModule.IUACallback)

    fun hide()
}
