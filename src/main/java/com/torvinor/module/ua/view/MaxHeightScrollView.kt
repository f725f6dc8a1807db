package com.torvinor.module.ua.view

import android.content.Context
import android.widget.ScrollView

/**
 * A scroll view that grows with its content up to maxHeight, then scrolls.
 */
class MaxHeightScrollView(context: Context, private val maxHeight: Int) : ScrollView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }
}
