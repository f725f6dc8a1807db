/*
 * A UI event that shows a progress dialog on the current activity and dismisses it on close. Its
 * text comes from the element Common.LoadingToast.Notice, or S.loading when that text is empty.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.constants.S
import com.landaRen.support.http.ProgressDialog
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle

class LoadingToastUIEvent(name: String, manager: IElementsManager) : AbstractComboUIEvent<IUILifecycle>(name, manager) {

    var dismissDialog: ProgressDialog? = null

    override val lifecyclePresenter: IUILifecycle
        get() = IUILifecycle.NONE

    override fun show() {
        try {
            // Dismissing any earlier dialog first means repeated shows replace it instead of
            // stacking. A failure there is only logged.
            dismissDialog?.dismiss()
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
        val activity = ComboApplication.getCurrentActivity()
        // With no current activity nothing is shown.
        if (activity != null) {
            dismissDialog = ProgressDialog(activity)
            val text = findElementById("Common.LoadingToast.Notice").text
            dismissDialog?.setLoadingText(if (TextUtils.isEmpty(text)) S.loading else text)
            dismissDialog?.show()
        }
    }

    override fun close() {
        if (dismissDialog != null) {
            if (dismissDialog?.isShowing == true) {
                dismissDialog?.dismiss()
            }
        }
        // Cleared even when not showing, so a second close does nothing.
        dismissDialog = null
    }
}
