package com.torvinor.support.base.view

import android.content.Context
import android.widget.TextView

/**
 * A text view for long notices: lines wrap at words, never inside one.
 */
class WordWrapTextView(context: Context) : TextView(context) {
    init {
        breakStrategy = android.text.Layout.BREAK_STRATEGY_SIMPLE
    }
}
