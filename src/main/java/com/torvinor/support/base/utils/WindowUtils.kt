package com.torvinor.support.base.utils

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object WindowUtils {
    /**
     * Full screen like the game: no system bars, and the content reaches into a display cut-out.
     */
    fun onWindowCreate(window: Window?) {
        window ?: return
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        if (Build.VERSION.SDK_INT >= 28) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
}
