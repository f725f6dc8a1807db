package com.torvinor.module.platform

import com.landaRen.support.utils.ToastUtils
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.torvinor.openapi.ComboApplication

/**
 * The SDK's own "Common.Toast": a short toast with the text of "Common.Toast.Notice".
 */
class ToastUIEvent(name: String) : AbstractComboUIEvent<IUILifecycle>(name) {

    override val lifecyclePresenter: IUILifecycle
        get() = IUILifecycle.NONE

    override fun show() {
        ToastUtils.show(ComboApplication.getContext(), findElementById("$interfaceId.Notice").text)
    }

    override fun close() {
    }
}
