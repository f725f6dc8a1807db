package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * Shows the "Common.Confirm" UI (the SDK's own dialog, or the game's when it registered one) with
 * the given texts; its buttons run the action.
 */
object CommonUIManager {
    interface ConfirmAction {
        fun onLeft()

        fun onRight()
    }

    fun showDefaultConfirm(notice: String, left: String, right: String, action: ConfirmAction) {
        val elements = ReplaceableUIManager.getInterfaceEvent("Common.Confirm").elementsManager()
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.Notice", { _, _ -> }, notice, true, ""))
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.LeftButton", { _, _ ->
            ReplaceableUIManager.closeUserInterface("Common.Confirm")
            action.onLeft()
        }, left, true, ""))
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.RightButton", { _, _ ->
            ReplaceableUIManager.closeUserInterface("Common.Confirm")
            action.onRight()
        }, right, true, ""))
        ReplaceableUIManager.showUserInterface("Common.Confirm")
    }
}
