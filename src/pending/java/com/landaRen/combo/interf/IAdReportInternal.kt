/*
 * Exposes a Firebase app instance id lookup bounded by a timeout.
 */
package com.landaren.combo.interf

/**
 * fileName: IAdReportInternal
 */
interface IAdReportInternal : IComboModuleInterfaceRoot {
    fun getFirebaseAppInstanceId(timeout: Long): String?
}
