package com.landaren.combo

import com.landaren.combo.framework.ComboInternal

/** The SDK's modules as its own parts reach them. */
object MHYCombo {
    fun accountModule() = ComboInternal.accountChannelInternal()
}
