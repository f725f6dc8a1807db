package com.landaren.combo.adreport

import android.app.AlertDialog
import android.app.Application
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAdReportInternal
import com.torvinor.framework.base.SDKConfig

/**
 * Stand-in for the ad-report module (an ad and attribution service, not rebuilt). Its consent
 * banner is a plain dialog on the game activity, and the player's choice is the answer.
 */
object AdReportModule : IAdReportInternal {
    // No Firebase in this build.
    override fun getFirebaseAppInstanceId(timeout: Long): String? = null

    override fun checkAndShowConsentBanner(level: String, callback: IInvokeCallback) {
        AlertDialog.Builder(SDKConfig.getInstance().activity).setMessage("Consent to ads and analytics ($level)")
            .setCancelable(false)
            .setPositiveButton("Accept") { _, _ -> callback.callbackSuccess("accept") }
            .setNegativeButton("Refuse") { _, _ -> callback.callback(-1, "refuse") }
            .show()
    }

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }
}
