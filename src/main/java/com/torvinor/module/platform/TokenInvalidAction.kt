package com.torvinor.module.platform

import android.app.Activity
import android.app.Dialog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.view.OneButtonDialog
import com.torvinor.support.base.view.OneButtonDialogView
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModuleInternal
import java.lang.ref.WeakReference

object TokenInvalidAction {
    private var isShowing = false
    private var shownOn: WeakReference<Activity>? = null

    operator fun invoke(
        activity: Activity, errorMessage: String, mismatchCallback: (() -> Unit)? = null) {
        CommonTracker.tracePayment(CommonTracker.PaymentEvent(2, 1))
        // The payment event is traced on every call, but while a dialog is up further calls return
        // early; only the button clears the flag, or the end of the activity it was shown on.
        if (isShowing && shownOn?.get()?.isDestroyed == false) return
        var dialog: Dialog? = null
        dialog = OneButtonDialog(
            activity,
            object : OneButtonDialog.OnClickListener {
                override fun onClick(d: OneButtonDialog) {
                    (MHYCombo.accountModule() as IAccountModuleInternal).invalidLoginState()
                    dialog?.dismiss()
                    isShowing = false
                    CommonTracker.tracePayment(CommonTracker.PaymentEvent(2, 2))
                    mismatchCallback?.invoke()
                }
            },
            errorMessage,
            BaseInfo.instance.getString(
                "login_again"))
        // Back and outside touches are ignored, so the button is the only exit, and it always
        // invalidates the login state before the callback runs.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
        isShowing = true
        shownOn = WeakReference(activity)
    }
}
