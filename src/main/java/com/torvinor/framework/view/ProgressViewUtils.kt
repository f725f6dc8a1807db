package com.torvinor.framework.view

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.landaRen.support.http.ProgressDialog

/**
 * A loading spinner over a window's content while a page loads, and the one progress dialog shown
 * while the SDK waits for its server.
 */
object ProgressViewUtils {
    private const val TAG = "combo_progress_view"
    private var dialog: ProgressDialog? = null

    fun show(window: Window?) {
        val decor = window?.decorView as? ViewGroup ?: return
        if (decor.findViewWithTag<ProgressBar>(TAG) != null) return
        val progress = ProgressBar(decor.context)
        progress.tag = TAG
        decor.addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun hide(window: Window?) {
        val decor = window?.decorView as? ViewGroup ?: return
        decor.findViewWithTag<ProgressBar>(TAG)?.let { decor.removeView(it) }
    }

    fun show(activity: Activity?) {
        dismiss()
        dialog = activity?.let { ProgressDialog(it).apply { show() } }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
