package com.landaren.combo.plugin.ui

/**
 * The lifecycle of a UI that opens no sub-UI of its own: it is traced on UIStack, and creating or
 * destroying it does nothing more unless a subclass adds it.
 */
open class BaseInterfacePresenterWithOutSub(val currentInterfaceId: String) : IUILifecycle {
    override fun needTraceUIStack() = true

    override fun onCreate() {}

    override fun onDestroy() {}
}
