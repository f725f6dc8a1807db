/*
 * Wraps EnsureTwoBtnLayout in a dialog. The constructor builds the layout and forwards its two
 * button clicks to this dialog's callback properties. onCreate then makes the window transparent,
 * fixed-width and immersive, and lets the back key close it only when canBackCancel is true.
 */
package com.torvinor.module.platform.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.ScreenUtils

class EnsureTwoBtnDialog(
    activity: Activity?,
    notice: String,
    leftBtn: String = PlatformTools.getString("combo_platform_cancel"),
    rightBtn: String = PlatformTools.getString("combo_platform_ensure"),
    private val canBackCancel: Boolean = false
) : AlertDialog(activity) {
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}
    var cancelCallback: () -> Unit = {}

    var mLayout: EnsureTwoBtnLayout

    init {
        // A null activity throws here even though the parameter is nullable. The layout is built
        // on the application context, not on the activity.
        mLayout = EnsureTwoBtnLayout(activity!!.applicationContext, notice, leftBtn, rightBtn)
        // These forwarding lambdas read leftCallback and rightCallback when clicked, so callers
        // can assign them after construction and the latest value runs.
        mLayout.leftCallback = { leftCallback.invoke() }
        mLayout.rightCallback = { rightCallback.invoke() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        // When cancelling is allowed, the back key closes the dialog but a touch outside it still
        // does not.
        if (canBackCancel) {
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        } else {
            setCancelable(false)
        }
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setWindowAnimations(android.R.style.Animation_Dialog)
        window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        window!!.setLayout(px(580), WindowManager.LayoutParams.WRAP_CONTENT)
        // Immersive flags hide the status and navigation bars, so showing the dialog keeps the
        // screen full-screen.
        window!!.decorView.systemUiVisibility= View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the base handling, which closes the dialog only if onCreate made it
        // cancelable.
        cancelCallback.invoke()
    }

    private fun px(value: Int): Int {
        return ScreenUtils.getDesignPx(context, value)
    }
}
