/*
 * Stand-in for the maker's tracking SDK (a telemetry service, not rebuilt here): init keeps the
 * app context, and nothing is sent.
 */
package com.landaren.sdk.combo.tracer

import android.content.Context

object ComboTracker {
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
