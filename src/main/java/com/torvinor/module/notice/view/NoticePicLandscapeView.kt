package com.torvinor.module.notice.view

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torvinor.module.notice.NoticePicDialog

/**
 * A picture notice on a landscape screen: the picture across most of the height.
 */
class NoticePicLandscapeView(activity: Activity, dialog: NoticePicDialog) : NoticePicPortraitView(activity, dialog) {
    override fun imageLayoutParams(): FrameLayout.LayoutParams {
        val height = activity.resources.displayMetrics.heightPixels * 4 / 5
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER)
    }
}
