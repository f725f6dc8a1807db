package com.torvinor.module.ua.utils

import com.landaren.combo.plugin.ui.IElementsManager

object UPTools {
    /**
     * True when every element is registered and visible; a screen leaves out a part otherwise.
     */
    fun checkElementVisibility(elementsManager: IElementsManager, vararg elementIds: String): Boolean =
        elementIds.all { id -> elementsManager.elements().any { it.id == id && it.visible } }
}
