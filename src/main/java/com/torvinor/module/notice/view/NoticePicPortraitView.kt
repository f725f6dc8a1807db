/*
 * Builds a picture notice's content for NoticePicDialog. init decodes the downloaded file into the
 * image and reports through onLoad whether it decoded, and createContentView lays the image and a
 * close button in a frame. Every close goes through close, which dismisses the dialog and tells
 * onClose whether the player closed it by hand (close button or back) or by tapping the picture.
 * The image view is created with the object, so init and createContentView may run in either
 * order, but cut-out padding applies only once the content exists.
 */
package com.torvinor.module.notice.view

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.landaren.combo.framework.InvokeNotify
import com.torvinor.module.notice.NoticePicDialog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.Icon
import com.torvinor.support.basewebview.common.utils.DrawableUtils

/**
 * A picture notice on a portrait screen: the picture across most of the width, a close button
 * above it. Tapping the picture sends its uniwebview message to the game and closes it.
 */
open class NoticePicPortraitView(protected val activity: Activity, private val dialog: NoticePicDialog) : INoticePicView {
    private val image = ImageView(activity)
    private var content: FrameLayout? = null
    private var onClose: ((Boolean) -> Unit)? = null

    override fun init(url: String, uniwebview: String, id: Int, mode: Int, onLoad: (Boolean) -> Unit, onClose: (Boolean) -> Unit) {
        this.onClose = onClose
        // decodeFile returns null for a missing or undecodable file, and onLoad then gets false.
        val bitmap = BitmapFactory.decodeFile(url)
        image.setImageBitmap(bitmap)
        image.setOnClickListener {
            if (uniwebview.isNotEmpty()) {
                InvokeNotify.notify("uniwebview", uniwebview)
            }
            close(false)
        }
        onLoad(bitmap != null)
    }

    private fun close(isManual: Boolean) {
        dialog.dismiss()
        onClose?.invoke(isManual)
    }

    /** The picture's size on this screen: most of the width. */
    protected open fun imageLayoutParams(): FrameLayout.LayoutParams {
        // A 1080-pixel-wide screen gives an 864-pixel image width; the height follows the bitmap's
        // aspect ratio through adjustViewBounds.
        val width = activity.resources.displayMetrics.widthPixels * 4 / 5
        return FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun imageView(): View = image

    override fun createContentView(): View {
        val layout = FrameLayout(activity)
        image.adjustViewBounds = true
        layout.addView(image, imageLayoutParams())
        val closeButton = TextView(activity)
        closeButton.text = BaseInfo.instance.getString("combo_notice_pic_close")
        closeButton.gravity = Gravity.CENTER
        closeButton.background = DrawableUtils.getDrawable(activity, Icon.NOTICE_PIC_CLOSE)
        closeButton.setOnClickListener { close(true) }
        layout.addView(closeButton, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        content = layout
        return layout
    }

    override fun showSafeInsetHeight(height: Int) {
        // The same inset pads all four sides, so 80 gives 80 pixels on each; called before
        // createContentView, it does nothing.
        content?.setPadding(height, height, height, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun onBackPressed(): Boolean {
        close(true)
        return true
    }
}
