/*
 * Checks the caller's account id against the openId of the user held in SDKData. On a mismatch it
 * records a payment trace and shows a dialog that cannot be cancelled. The dialog's one button
 * invalidates the login state. The isShowing flag keeps a second dialog from stacking on the
 * first.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.view.OneButtonDialog
import com.torvinor.support.base.view.OneButtonDialogView
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModuleInternal

object AccountMismatchChecker {

    /**
     * Cleared only by the dialog's button. While a dialog is up, further mismatches still trace
     * and return true, but show nothing new.
     */
    private var isShowing = false

    fun isMismatch(activity: Activity): Boolean {
        val accountId = SDKInfo.getCallerInfo().accountId
        if (TextUtils.isEmpty(accountId)) {
            return false
        }
        val userData = SDKData.instance.userData
        // A null userData gives a null openId, which never equals a non-empty account id, so
        // having no user counts as a mismatch.
        if (accountId == userData?.openId) {
            return false
        }
        //show error dialog
        CommonTracker.tracePayment(
            CommonTracker.PaymentEvent(
                1,
                1
            )
        )

        if (!isShowing) {
            // Declared before assignment so the click listener can capture and dismiss the dialog
            // that owns it.
            var dialog: Dialog? = null
            dialog = OneButtonDialog(activity,
                OneButtonDialog.OnClickListener {
                    val accountModule = MHYCombo.accountModule() as IAccountModuleInternal
                    accountModule.invalidLoginState()
                    dialog?.dismiss()
                    isShowing = false

                    CommonTracker.tracePayment(
                        CommonTracker.PaymentEvent(
                            1,
                            2
                        )
                    )
                }, BaseInfo.getInstance().getString("pay_aid_uid_mismatch_tips"),
                BaseInfo.getInstance().getString("login_again")
            )
            // Outside touches and back are blocked, so the button is the only exit and the only
            // place isShowing is reset.
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
            dialog?.show()

            isShowing = true
        }
        return true
    }
}
