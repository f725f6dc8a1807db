/*
 * Exposes a Firebase app instance id lookup bounded by a timeout.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

/**
 * fileName: IAdReportInternal
 */
interface IAdReportInternal : IComboModuleInterfaceRoot {
    fun getFirebaseAppInstanceId(timeout: Long): String?

    fun checkAndShowConsentBanner(level: String, callback: IInvokeCallback)
}
