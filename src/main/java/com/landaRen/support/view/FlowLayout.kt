/*
 * onMeasure and onLayout run the same row-wrapping walk over the children: the first sizes the
 * view and the second places each child, so the two must stay in step. Positions start at the
 * top-left corner and advance by each child's measured size alone.
 */
package com.landaRen.support.view

import android.content.Context
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when the next one does not fit.
 */
class FlowLayout(context: Context) : ViewGroup(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An unspecified width spec has size 0, which would put every child on its own row, so 0
        // is read as no limit.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).let { if (it == 0) Int.MAX_VALUE else it }
        var x = 0
        var y = 0
        var rowHeight = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 test keeps a first child that is wider than the row on the current row, so
            // no empty row is left above it.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            x += child.measuredWidth
            width = maxOf(width, x)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // With children 60, 50 and 40 wide and 20 high in 100 px, the rows are [60] and [50, 40],
        // giving a width of 90 and a height of 40.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Here the wrap uses the width the view was actually given, r - l, which may differ
            // from the limit used while measuring.
            if (x > 0 && x + child.measuredWidth > r - l) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
