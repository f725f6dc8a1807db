/*
 * Routes "login" calls from the game to AccountModule. invoke handles calls that answer later
 * through a DefaultInvokeCallback keyed by the caller's index and the name "login_" plus the
 * function name; invokeReturn handles calls whose answer is returned at once as a string. JSON
 * parameters are parsed where needed, and unknown names get a -10 error in both paths.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IAccountModule.InvokeName
import org.json.JSONObject

/**
 * The "login" calls: each name of IAccountModule.InvokeName to its AccountModule method.
 */
object AccountDispatcher : IComboDispatcher {

    override fun invoke(functionName: String, params: String?, index: Int) {
        // Built for every call, even those that never use it.
        val callback = DefaultInvokeCallback(index, "login_$functionName")
        val module = AccountModule
        when (functionName) {
            InvokeName.INIT -> module.realInitForInvoke(callback)
            InvokeName.LOGIN -> module.loginForInvoke(callback)
            InvokeName.LOGOUT -> module.logoutForInvoke(callback)
            InvokeName.LOGOUT_WITHOUT_CONFIRM -> module.logoutWithoutConfirmForInvoke(callback)
            // Null params parse as an empty object, and optString returns "" for a missing key, so
            // missing fields arrive as empty strings.
            InvokeName.SET_ACCOUNT -> JSONObject(params ?: "{}").let {
                module.setAccount(it.optString("uid"), it.optString("token"), it.optString("account"))
            }
            InvokeName.ENTER_GAME -> module.enterGameForInvoke(params, callback)
            InvokeName.WILL_ENTER_GAME -> module.willEnterGameForInvoke(params, callback)
            InvokeName.SWITCH_ROLE -> module.switchRoleForInvoke(callback)
            InvokeName.BIND -> module.guestBindPhoneForInvoke(callback)
            // These three calls take no callback, so the caller gets no answer from them.
            InvokeName.CREATE_ROLE -> module.createRoleForInvoke(params)
            InvokeName.LEVEL_UP -> module.levelUpForInvoke(params)
            InvokeName.SET_SERVER_ID -> module.setServerIdForInvoke(params)
            InvokeName.PAY -> JSONObject(params ?: "{}").let {
                // amount is null when the key is missing, since optInt would give 0; for example
                // {"product_id":"p1"} gives a null amount and empty strings for the other fields.
                module.payForInvoke(
                    if (it.has("amount")) it.optInt("amount") else null, it.optString("product_id"),
                    it.optString("currency"), it.optString("product_name"), it.optString("product_desc"),
                    it.optString("expend"), it.optString("order_id"), it.optString("notify_url"),
                    it.optString("price_tier"), callback
                )
            }
            InvokeName.EXIT -> module.exitForInvoke(callback)
            InvokeName.GET_PRICE_TIER -> module.getPriceTierForInvoke(params, callback)
            InvokeName.GET_PRODUCT_LIST -> JSONObject(params ?: "{}").let {
                // A missing or non-array "data" passes null rather than an empty list.
                module.getProductListForInvoke(it.optString("currency"), it.optJSONArray("data")?.toString(), callback)
            }
            InvokeName.BIND_MOBILE -> module.bindMobileForInvoke(callback)
            InvokeName.BIND_EMAIL -> module.bindEmailForInvoke(callback)
            InvokeName.BIND_REAL_NAME -> module.bindRealNameForInvoke(callback)
            InvokeName.VERIFY_EMAIL -> module.verifyEmailForInvoke(callback)
            InvokeName.OPEN_USER_CENTER -> module.openUserCenter()
            InvokeName.CLOSE_USER_CENTER -> module.closeUserCenter()
            InvokeName.OPEN_FORUM -> module.openForum()
            InvokeName.OPEN_CUSTOMER_SERVICE -> module.openCustomerService()
            // Null params become an empty string.
            InvokeName.SCAN_CODE -> module.openScanCode(params ?: "")
            else -> if (index >= 0) {
                callback.callback(-10, "no such method: $functionName found in combo.")
            }
        }
    }

    /**
     * Answers synchronously; booleans come back as "true" or "false".
     */
    override fun invokeReturn(functionName: String, params: String?): String {
        val module = AccountModule
        return when (functionName) {
            // Unknown names return a JSON error whose "ret" is the string "-10", not a number.
            InvokeName.GET_BIND_STATE -> module.bindState
            InvokeName.GET_ACCOUNT_NAME -> module.accountName
            InvokeName.GET_ASTERISK_NAME -> module.asteriskAccountName
            InvokeName.IS_ACCOUNT_BIND_MOBILE -> module.isAccountBindMobile.toString()
            InvokeName.IS_ACCOUNT_REAL_NAME -> module.isAccountRealName.toString()
            InvokeName.HAS_FORUM -> module.hasForum().toString()
            InvokeName.HAS_CUSTOMER_SERVICE -> module.hasCustomerService().toString()
            InvokeName.HAS_USER_CENTER -> module.hasUserCenter().toString()
            InvokeName.HAS_SCAN_FUNC -> module.hasScanLogin().toString()
            else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }
}
