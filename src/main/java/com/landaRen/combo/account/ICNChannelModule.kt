package com.landaren.combo.account

import org.json.JSONObject

/**
 * What the account channels of this build add for anti-addiction and QR login.
 */
interface ICNChannelModule {
    fun checkAntiAddiction(callback: IAntiAddictionCallback)

    fun getQrCodeRawData(): HashMap<String, Any>

    fun antiAddictionIntervalTime(): Long

    interface IAntiAddictionCallback {
        fun onSuccess(json: JSONObject)

        fun onFailed(errorCode: Int, e: Exception)
    }
}
