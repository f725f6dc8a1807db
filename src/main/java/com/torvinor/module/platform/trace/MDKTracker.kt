/*
 * Turns each payment or restriction step into one info log line; for example, tracePay(3, 2) logs
 * "pay step 2 code 3".
 */
package com.torvinor.module.platform.trace

import com.torvinor.framework.utils.ComboLog

/** Payment and restriction steps, logged. */
object MDKTracker {
    fun tracePay(code: Int, step: Int) = ComboLog.i("pay step $step code $code")

    fun traceRestriction(type: Int, step: Int) = ComboLog.i("restriction $type step $step")
}
