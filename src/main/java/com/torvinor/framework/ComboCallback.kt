package com.torvinor.framework

/**
 * The game's receiver of the legacy path's results (FrameworkHandler.callback).
 */
interface ComboCallback {
    fun callback(funcName: String?, data: String?)
}
