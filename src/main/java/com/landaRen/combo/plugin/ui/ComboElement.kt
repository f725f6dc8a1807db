package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

/**
 * One part of a UI (a text, a button, a check box) under its id, with what it does when used.
 * hintText and isChecked are left out of the JSON here; the proxy's copy sends them under its
 * own names.
 */
open class ComboElement(val id: String) {
    @Transient
    open var invocation: (JSONObject, INormalCallback?) -> Unit = { _, _ -> }

    open var text: String? = null

    open var visible: Boolean = true

    @Transient
    open var hintText: String? = null

    @Transient
    open var isChecked: Boolean = false
}

object ComboElementFactory {
    fun baseElement(
        id: String,
        invocation: (JSONObject, INormalCallback?) -> Unit,
        text: String?,
        visible: Boolean,
        hintText: String?
    ): ComboElement {
        return ComboElement(id).apply {
            this.invocation = invocation
            this.text = text
            this.visible = visible
            this.hintText = hintText
        }
    }
}
