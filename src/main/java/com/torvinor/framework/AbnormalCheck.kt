/*
 * Tracks whether any HTTP error has been seen and reports it as an alarm. init resets the stored
 * result to NORMAL and registers an error listener with OkhttpHelper. Any error that listener
 * receives switches the result to URL_INVALIED_WHEN_PULL_CONFIG and sends an alarm. getCheckResult
 * returns the latest state, and only a later init sets it back.
 */
package com.torvinor.framework

import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import com.landaRen.support.http.IOkhttpErrorListener
import com.landaRen.support.http.OkhttpHelper

object AbnormalCheck {

    const val URL_INVALIED_WHEN_PULL_CONFIG_MSG = "S_ERRTAG0001"

    enum class AbnormalCode(val type: Int) {
        NORMAL(0),
        URL_INVALIED_WHEN_PULL_CONFIG(-1)
    }

    data class CheckResult(val code: AbnormalCode, val msg: String)

    /**
     * Written by init and by the listener. It is always replaced with a new CheckResult and never
     * changed in place.
     */
    private var checkResult = CheckResult(AbnormalCode.NORMAL, "")


    fun init() {
        checkResult = CheckResult(AbnormalCode.NORMAL, "")
        OkhttpHelper.registerErrorListener(object : IOkhttpErrorListener {
            // Marks the config URL as unusable and reports it
            override fun onError(url: String, e: Exception) {
                checkResult = CheckResult(AbnormalCode.URL_INVALIED_WHEN_PULL_CONFIG, URL_INVALIED_WHEN_PULL_CONFIG_MSG)
                reportAbnormalAlarm(AbnormalCode.URL_INVALIED_WHEN_PULL_CONFIG.type, URL_INVALIED_WHEN_PULL_CONFIG_MSG)
            }
        })
    }

    fun getCheckResult(): CheckResult = checkResult

    /**
     * Any exception from building or sending the report is caught and printed, so a failed report
     * never escapes into the HTTP error listener.
     */
    internal fun reportAbnormalAlarm(code: Int, msg: String) {
        try {
            val params = mutableMapOf<String, Any?>()
            params["abnormal_code"] = code
            params["installer_name"] = DeviceUtils.getInstallInfo()
            // This is always REQUEST_EXCEPTION, whatever code is passed in.
            params["network_error_code"] = NetworkErrCode.REQUEST_EXCEPTION.code
            params["module"] = "abnormal_check"
            KibanaDataReport.getInstance().alarm(KibanaAlarmCode.CODE_NET_EXCEPTION.code, msg, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
