/*
 * Defines a performance-report contract that times named actions. onActionStart opens an action by
 * name and type, and onActionEnd closes it by name with an end type.
 */
package com.landaren.combo.interf

interface IPerformanceReportModuleInternal : IComboModuleInterfaceRoot {
    /**
     * String values for the endType passed to onActionEnd.
     */
    object EndType {
        const val DEFAULT = "DEFAULT"
        const val WEG_GUARDIAN = "WEG_GUARDIAN"
        const val WEG_REAL_NAME = "WEG_REAL_NAME"
        const val WEG_ANTI_INDULGENCE = "WEG_ANTI_INDULGENCE"
        const val CANCEL = "CANCEL"
        const val FAILURE = "FAILURE"
    }

    object ActionName {
        const val COMBO_INIT = "COMBO_INIT"
        const val LOGIN = "LOGIN"
        const val LOGOUT = "LOGOUT"
        const val ATTR_FIRST_TIME = "ATTR_FIRST_TIME"
        const val WILL_ENTER_GAME = "WILL_ENTER_GAME"
        const val ENTER_GAME = "ENTER_GAME"
        const val SWITCH_ROLE = "SWITCH_ROLE"
    }

    /**
     * String values for the actionType passed to onActionStart.
     */
    object ActionType {
        const val LOCAL = "LOCAL"
        const val NET = "NET"
        const val UI = "UI"
    }

    fun onActionStart(actionName: String, actionType: String)
    /**
     * Omitting endType sends EndType.DEFAULT.
     */
    fun onActionEnd(actionName: String, endType: String = EndType.DEFAULT)
}
