/*
 * A notice module told of volume, level-ups, the server id and logout.
 */
package com.landaren.combo.interf

interface INoticeInternal : IComboModuleInterfaceRoot {
    fun setVolume(params: String?)

    fun levelUp(params: String?)

    fun setServerID(serverId: String)

    fun logout()
}
