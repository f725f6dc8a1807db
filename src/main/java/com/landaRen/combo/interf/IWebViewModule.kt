/*
 * A web view module whose volume can be set as an Int.
 */
package com.landaren.combo.interf

interface IWebViewModule : IComboModuleInterfaceRoot {
    fun setWebViewVolume(volume: Int)
}
