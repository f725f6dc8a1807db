package com.landaren.combo.support

import com.torvinor.openapi.ComboApplication

/** A short toast from any thread, on the app's context. */
object ToastUtils {
    fun show(msg: String) = com.landaRen.support.utils.ToastUtils.show(ComboApplication.getContext(), msg)
}
