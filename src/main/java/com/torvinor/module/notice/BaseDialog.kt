/*
 * prepareWindow sets up the window and hideSystemUI hides the bars; prepareWindow has to run
 * before setContentView, since requestWindowFeature throws once content is set. When attached, the
 * dialog reads the display cut-out and passes the larger of its left and top safe insets to
 * showSafeInsetHeight, which subclasses override to pad their content.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

/**
 * A notice window over the whole game: no title, transparent, full screen and immersive.
 */
open class BaseDialog(val activity: Activity) : Dialog(activity) {

    fun prepareWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    @Suppress("DEPRECATION")
    fun hideSystemUI() {
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /** The height of the display cut-out the content keeps clear of. */
    open fun showSafeInsetHeight(height: Int) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A screen without a cut-out gives null here, so showSafeInsetHeight is then not called at
        // all.
        val cutout = window?.decorView?.rootWindowInsets?.displayCutout ?: return
        // Only left and top are compared: a landscape notch with safeInsetLeft 80 and safeInsetTop
        // 0 reports 80.
        showSafeInsetHeight(maxOf(cutout.safeInsetLeft, cutout.safeInsetTop))
    }
}
