/*
 * Builds invoke and callback report events keyed by function name and sends them through
 * KibanaDataReport. The shared companion state is a blacklist of function names from setConfig
 * plus optional account and role data from setAccount and setRole. That state is read on each
 * report call, so the setters affect only later reports.
 */
package com.torvinor.support.base.utils

import android.text.TextUtils
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.constants.Keys

@Deprecated("旧invoke/invokeReturn上报")
class ComboDataReportUtils {
    companion object {
        const val ACTION_INVOKE: String = "invoke"
        const val ACTION_INVOKE_RETURN: String = "invokeReturn"
        const val ACTION_CALLBACK: String = "callback"

        var blackList: List<String> = mutableListOf()
        var accountInfo: Map<String, Any>? = mutableMapOf()
        var roleInfo: String? = ""

        fun setAccount(data: Map<String, Any>?) {
            accountInfo = data
        }

        fun setRole(data: String?) {
            roleInfo = data
        }

        /**
         * Expects the blacklist entry to be a map whose "key" entry is a list; any other shape
         * leaves the current blacklist unchanged.
         */
        fun setConfig(config: Map<String, Any?>) {
            (config[Keys.REPORT_BLACK_LIST] as? Map<*, *>)?.let {
                (it["key"] as? List<String>)?.let { list ->
                    blackList = list

                }
            }

        }

        fun report(action: String, funcName: String, params: String? = null, result: String? = null) {
            // A blacklisted function name produces no event at all.
            if (blackList.contains(funcName)) {
                return
            }
            val map = mutableMapOf<String?, Any?>(
                "function" to funcName,
                "action" to action,
            )
            params?.let {
                map["parameters"] = it
            }
            result?.let {
                map["result"] = it
            }
            // Null params and result, a null or empty account map, and a null or empty role string
            // are left out of the map rather than sent as empty values.
            if (!accountInfo.isNullOrEmpty()) {
                map["account"] = accountInfo
            }
            if (!TextUtils.isEmpty(roleInfo)) {
                map["role"] = roleInfo
            }
            KibanaDataReport.getInstance().report(map)

        }
    }
}
