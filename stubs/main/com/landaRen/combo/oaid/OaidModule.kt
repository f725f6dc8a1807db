package com.landaren.combo.oaid

import android.app.Application
import com.landaren.combo.interf.IOaidModuleInternal

/**
 * Stand-in for the OAID module, which wraps a device maker's advertising-identifier service (not
 * rebuilt): it only keeps whether the game allows the identifier to be read.
 */
object OaidModule : IOaidModuleInternal {
    override var enable = false

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }
}
