package com.landaren.combo.interf

import android.app.Application

/**
 * What every SDK module offers the framework: start, env switch and language switch.
 */
interface IComboModuleInterfaceRoot {
    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
