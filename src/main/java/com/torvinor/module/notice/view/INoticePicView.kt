package com.torvinor.module.notice.view

import android.view.MotionEvent
import android.view.View

/**
 * The content of a picture notice: its image, loaded from url, and the way to close it.
 */
interface INoticePicView {
    fun init(url: String, uniwebview: String, id: Int, mode: Int, onLoad: (Boolean) -> Unit, onClose: (Boolean) -> Unit)

    fun imageView(): View

    fun createContentView(): View?

    fun showSafeInsetHeight(height: Int)

    fun onTouchEvent(event: MotionEvent): Boolean

    fun onBackPressed(): Boolean
}
