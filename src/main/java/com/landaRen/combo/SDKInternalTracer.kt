/*
 * Sends SDK trace events (function calls, notifications, callbacks and call results) to
 * KibanaDataReport as flat maps. Every public method funnels into reportInternal, which adds the
 * current login data as a JSON string and the last role string stored by setGameRoleInfo. Because
 * roleInfo is shared state, setGameRoleInfo must run before any report that should carry a role.
 */
package com.landaren.combo

import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.trace.KibanaDataReport
import org.json.JSONObject

object SDKInternalTracer {

    /**
     * Stays null until setGameRoleInfo is called, and while null no combo_role key is sent.
     */
    var roleInfo: String? = null

    fun setGameRoleInfo(roleInfo: String?) {
        this.roleInfo = roleInfo
    }

    fun reportInvoke(index: Int, funcName: String, invokeParams: String) {
        reportInternal("function", funcName, invokeParams, "combo_index" to index)
    }

    fun reportNotify(notifyParam: String) {
        reportInternal("notify", "notify", notifyParam)
    }

    fun reportCallback(index: Int, funcName: String, callback: String) {
        reportInternal(
            "callback",
            funcName,
            null,
            "combo_index" to index,
            "combo_callback" to callback
        )
    }

    /**
     * Also tagged as "function"; funcName may be null, so the map can carry a null event.
     */
    fun reportInvokeReturn(funcName: String?, invokeParams: String?, result: String?) {
        reportInternal("function", funcName, invokeParams, "combo_result" to result)
    }

    /**
     * Reports when launchInternal returns null or isGlobalAutoTest is not true.
     */
    private fun reportInternal(
        actionName: String,
        funcName: String?,
        invokeParams: String?,
        vararg extra: Pair<String, Any?>
    ) {
        //过滤，不进行内测包的打点上报
        if (ComboInternal.launchInternal()?.isGlobalAutoTest != true) {
            if (funcName != "report_report_event" && funcName != "download_update_progress") {
                KibanaDataReport.getInstance().report(
                    HashMap<String, Any?>().apply {
                        this["module"] = actionName
                        this["event"] = funcName
                        invokeParams?.let {
                            this["combo_param"] = it
                        }
                        getAccountInfo()?.let {
                            this["combo_account"] = it
                        }
                        roleInfo?.let {
                            this["combo_role"] = it
                        }
                        // Extras are written last, so an extra whose key is "module" or "event"
                        // would replace the base value.
                        extra.forEach {
                            this[it.first] = it.second
                        }
                    }
                )
            }
        }
    }

    /**
     * Returns null when there is no login data, which omits combo_account; is_new_register is
     * added only when isNewAccount is non-null.
     */
    private fun getAccountInfo(): String? {
        // Without a login module there is no account to add.
        return (ModulesManager.loadModule("login") as? IChannelModule)?.loginData?.let {
            JSONObject().apply {
                put("open_id", it.openId)
                put("account_type", it.accountType)
                put("data", it.data)
                put("guest", it.guest)
                it.isNewAccount?.let { newAccount ->
                    put("is_new_register", newAccount)
                }
            }.toString()
        }
    }

    fun init() {
    }
}
