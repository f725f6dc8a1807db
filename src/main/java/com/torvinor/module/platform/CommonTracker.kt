package com.torvinor.module.platform

import com.torvinor.framework.utils.ComboLog

/** Events of the forced re-login dialogs, logged. */
object CommonTracker {
    class PaymentEvent(val type: Int, val step: Int)

    fun tracePayment(event: PaymentEvent) = ComboLog.i("payment event ${event.type} step ${event.step}")
}
