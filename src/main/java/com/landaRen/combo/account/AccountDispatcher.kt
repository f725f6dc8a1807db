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
        val callback = DefaultInvokeCallback(index, "login_$functionName")
        val m = AccountModule
        when (functionName) {
            InvokeName.INIT -> m.realInitForInvoke(callback)
            InvokeName.LOGIN -> m.loginForInvoke(callback)
            InvokeName.LOGOUT -> m.logoutForInvoke(callback)
            InvokeName.LOGOUT_WITHOUT_CONFIRM -> m.logoutWithoutConfirmForInvoke(callback)
            InvokeName.SET_ACCOUNT -> JSONObject(params ?: "{}").let {
                m.setAccount(it.optString("uid"), it.optString("token"), it.optString("account"))
            }
            InvokeName.ENTER_GAME -> m.enterGameForInvoke(params, callback)
            InvokeName.WILL_ENTER_GAME -> m.willEnterGameForInvoke(params, callback)
            InvokeName.SWITCH_ROLE -> m.switchRoleForInvoke(callback)
            InvokeName.BIND -> m.guestBindPhoneForInvoke(callback)
            InvokeName.CREATE_ROLE -> m.createRoleForInvoke(params)
            InvokeName.LEVEL_UP -> m.levelUpForInvoke(params)
            InvokeName.SET_SERVER_ID -> m.setServerIdForInvoke(params)
            InvokeName.PAY -> JSONObject(params ?: "{}").let {
                m.payForInvoke(
                    if (it.has("amount")) it.optInt("amount") else null, it.optString("product_id"),
                    it.optString("currency"), it.optString("product_name"), it.optString("product_desc"),
                    it.optString("expend"), it.optString("order_id"), it.optString("notify_url"),
                    it.optString("price_tier"), callback
                )
            }
            InvokeName.EXIT -> m.exitForInvoke(callback)
            InvokeName.GET_PRICE_TIER -> m.getPriceTierForInvoke(params, callback)
            InvokeName.GET_PRODUCT_LIST -> JSONObject(params ?: "{}").let {
                m.getProductListForInvoke(it.optString("currency"), it.optJSONArray("data")?.toString(), callback)
            }
            InvokeName.BIND_MOBILE -> m.bindMobileForInvoke(callback)
            InvokeName.BIND_EMAIL -> m.bindEmailForInvoke(callback)
            InvokeName.BIND_REAL_NAME -> m.bindRealNameForInvoke(callback)
            InvokeName.VERIFY_EMAIL -> m.verifyEmailForInvoke(callback)
            InvokeName.OPEN_USER_CENTER -> m.openUserCenter()
            InvokeName.CLOSE_USER_CENTER -> m.closeUserCenter()
            InvokeName.OPEN_FORUM -> m.openForum()
            InvokeName.OPEN_CUSTOMER_SERVICE -> m.openCustomerService()
            InvokeName.SCAN_CODE -> m.openScanCode(params ?: "")
            else -> if (index >= 0) {
                callback.callback(-10, "no such method: $functionName found in combo.")
            }
        }
    }

    override fun invokeReturn(functionName: String, params: String?): String {
        val m = AccountModule
        return when (functionName) {
            InvokeName.GET_BIND_STATE -> m.bindState
            InvokeName.GET_ACCOUNT_NAME -> m.accountName
            InvokeName.GET_ASTERISK_NAME -> m.asteriskAccountName
            InvokeName.IS_ACCOUNT_BIND_MOBILE -> m.isAccountBindMobile.toString()
            InvokeName.IS_ACCOUNT_REAL_NAME -> m.isAccountRealName.toString()
            InvokeName.HAS_FORUM -> m.hasForum().toString()
            InvokeName.HAS_CUSTOMER_SERVICE -> m.hasCustomerService().toString()
            InvokeName.HAS_USER_CENTER -> m.hasUserCenter().toString()
            InvokeName.HAS_SCAN_FUNC -> m.hasScanLogin().toString()
            else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }
}
