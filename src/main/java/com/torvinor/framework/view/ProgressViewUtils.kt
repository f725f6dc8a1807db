package com.torvinor.framework.view

import android.app.Activity
import com.landaRen.support.http.ProgressDialog

/** The one progress dialog shown while the SDK waits for its server. */
object ProgressViewUtils {
    private var dialog: ProgressDialog? = null

    fun show(activity: Activity?) {
        dismiss()
        dialog = activity?.let { ProgressDialog(it).apply { show() } }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
