/*
 * Takes the game Activity and a String enable flag for a watermark module.
 */
package com.landaren.combo.interf

import android.app.Activity

/**
 * fileName: IWaterMarkModule
 */
interface IWaterMarkModule : IComboModuleInterfaceRoot, IGameLifecycle {
    fun setGameActivity(activity: Activity)
    fun callerSetEnable(enable: String)
}
