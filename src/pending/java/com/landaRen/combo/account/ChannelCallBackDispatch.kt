/*
 * Relays channel SDK results to listeners kept in one shared singleton, so callers must assign a
 * callback field before its matching result arrives. Every dispatch uses a safe call and does
 * nothing when that field is null. Init, login and pay results are first sent to
 * PlatformTools.kibanaReport with their code and message, and code 0 counts as success. Logout and
 * account-switch results also reset shared session state in SDKData, FatigueRemindManager and the
 * notice module before the listener is told.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule

/**
 * 负责分发 Channel 相关回调
 */
internal object ChannelCallBackDispatch {

    /**
     * Each listener stays until it is reassigned, because nothing in this object clears these
     * fields.
     */
    var initCallback: IAccountModule.IAccountModuleInitCallback? = null
    var loginCallback: IAccountModule.ILoginCallback? = null
    var logoutCallback: IAccountModule.ILogoutCallback? = null
    var payCallback: IAccountModule.IPayCallback? = null
    var notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback? = null
    var exitCallback: IAccountModule.IExitCallback? = null

    fun callInitResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "init_callback",
                "func_name" to "init",
                "code" to code,
                "msg" to msg,
            )
        )
        // For example, code 0 with msg "ok" calls onSuccess("ok"), while code 3 wraps "ok" in a
        // RuntimeException and calls onFailed(3, ...).
        if (code == 0) {
            initCallback?.onSuccess(msg)
        } else {
            initCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    fun callLoginResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg,
            )
        )
        if (code == 0) {
            initCallback?.onSuccess(msg)
        } else {
            loginCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    fun callLogoutResult(code: Int, msg: String) {
        // State is cleared before the listener runs, so a success listener already sees userData
        // as null.
        clearUser(code)
        //无论成功失败都隐藏
        ComboInternal.uaInternal()?.hide()
        // User data is kept for every non-zero code, not only -101, because clearUser acts only on
        // code 0.
        when (code) {
            //-101 时不清空用户数据
            -101 -> logoutCallback?.onFailed(code, RuntimeException(msg))
            0 -> logoutCallback?.onSuccess(msg)
            else -> logoutCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    /**
     * 注销成功清空用户数据
     */
    private fun clearUser(code: Int) {
        ComboInternal.uaInternal()?.hide()
        // Role state is cleared first: the notice module logs out, the fatigue reminder stops and
        // game data is emptied, then the user record is dropped.
        if (code == 0) {
            clearRole(code)
            SDKData.getInstance().userData = null
        }
    }

    /**
     * 切换账号成功清除角色信息
     */
    private fun clearRole(code: Int) {
        if (code == 0) {
            ComboInternal.noticeInternal()?.logout()
            FatigueRemindManager.stop()
            SDKData.getInstance().gameData.clear()
        }
    }

    fun callNotifyResult(funcName: String, code: Int, msg: String) {
        //切换用户
        if (funcName == "login_notify_logout" && code == 0) {
            FatigueRemindManager.stop()
            SDKData.getInstance().userData = null
            SDKData.getInstance().gameData.clear()
            notifyCallback?.onAccountSwitch()
        }
    }

    /**
     * 分发支付结果
     */
    fun callPayResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg,
            )
        )
        when (code) {
            // On success the listener gets an empty string and an empty map, and no payment data
            // is passed on.
            0 -> payCallback?.onSuccess(msg, "", hashMapOf())
            -108 -> payCallback?.onFailure(code, RuntimeException(msg))
            else -> payCallback?.onFailure(code, RuntimeException(msg))
        }
    }

    /**
     * 分发支付结果，用于返回支付回调的数据
     */
    fun callPayResult(code: Int, msg: String, data : Map<String, Any>? = null) {
        // Absent data is reported as null, but onSuccess receives an empty map instead.
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg,
                "data" to data,
            )
        )
        when (code) {
            0 -> payCallback?.onSuccess(msg, "", data ?: hashMapOf())
            else -> payCallback?.onFailure(code, RuntimeException(msg))
        }
    }

    /**
     * 分发退出结果
     */
    fun callExitResult(code: Int, msg: String) {
        // Exit results are dispatched without being reported first.
        if (code == 0) {
            exitCallback?.onSuccess(msg)
        } else {
            exitCallback?.onFailed(code, RuntimeException(msg))
        }
    }

}
