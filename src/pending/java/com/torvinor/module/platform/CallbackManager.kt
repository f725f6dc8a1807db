/*
 * A process-wide hub that channel code calls to deliver init, login, logout, role-switch, notify,
 * pay, exit and price-tier results. Each call either invokes a registered callback field or turns
 * code, msg and optional data into JSON for FrameworkHandler under a fixed or given function name.
 * Successful logouts and role switches first clear shared session state in SDKData and stop
 * fatigue tracking, plus anti-indulgence overseas. Several paths also report through PlatformTools
 * before delivering.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.H
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

/**
 * mdk中使用IInvokeCallback，只有渠道，渠道在过渡阶段可以使用该方法，已有的代码签名千万不能改动
 */
@Deprecated(message = "mdk中使用IInvokeCallback，只有渠道，渠道在过渡阶段可以使用该方法，已有的代码签名千万不能改动")
class CallbackManager {

    /**
     * The callback fields are set from outside and every use is a safe call, so an unset callback
     * drops the result silently.
     */
    var initCallback: IAccountModule.IAccountModuleInitCallback? = null

    var loginCallback: IAccountModule.ILoginCallback? = null

    var logoutCallback: IAccountModule.ILogoutCallback? = null

    var exitCallback: IAccountModule.IExitCallback? = null

    var payCallback: IAccountModule.IPayCallback? = null

    var notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback? = null


    companion object {

        /**
         * The nested holder object creates the single instance when it is first accessed.
         */
        val instance: CallbackManager = CallbackManagerHolder.holder
    }

    private object CallbackManagerHolder {
        val holder = CallbackManager()
    }


    /**
     * 初始化回调
     */
    fun callInitResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "init_callback",
                "func_name" to "init",
                "code" to code,
                "msg" to msg
            )
        )

        if (code == 0) {
            initCallback?.onSuccess(msg)
        } else {
            initCallback?.onFailed(code, RuntimeException(msg))
        }
    }


    /**
     * 登录回调
     */
    fun callLoginResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg
            )
        )

        // Only failures reach loginCallback. Code 0 is reported but nothing is delivered.
        if (code != 0) {
            loginCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    /**
     * 渠道登录回调，只有渠道会走这里
     */
    fun callLoginResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        // A call with only code and msg resolves to the two-argument overload above, so this path
        // runs only when data is passed explicitly.
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        // Unlike the two-argument overload, success and failure both go to FrameworkHandler, not
        // loginCallback.
        FrameworkHandler.getInstance().callback("login_login", getResultJson(code, msg, data))
    }

    /**
     * 渠道登录回调，只有渠道会走这里
     */
    fun callLoginWithAccountResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        FrameworkHandler.getInstance().callback("login_login_with_account", getResultJson(code, msg, data))
    }

    /**
     * 渠道回调，将要进入游戏，游戏层可以做些准备工作
     */
    fun callWillEnterGameResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        FrameworkHandler.getInstance().callback("login_will_enter_game", getResultJson(code, msg, data))
    }

    /**
     * 以返回为data的形式回调渠道
     */
    fun callOtherResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        // Builds the same ret/msg/data map as getResultJson but skips checkFailCallbackReport, so
        // non-zero codes here are not reported as errors.
        val dataMap = HashMap<String, Any>()
        dataMap["ret"] = code
        dataMap["msg"] = msg
        if (data != null) {
            dataMap["data"] = data
        }
        FrameworkHandler.getInstance().callback(funcName, GsonUtils.toString(dataMap))
    }

    /**
     * 以返回为string的形式回调渠道
     * funcName: 回调方法
     * data：对象
     */
    fun callOtherResult(funcName: String, data: String) {
        FrameworkHandler.getInstance().callback(funcName, data)
    }

    /**
     * 注销/切换账号回调
     */
    fun callLogoutResult(code: Int, msg: String) {
        // Session state is cleared before the callback fires, so on code 0 a listener already sees
        // userData as null.
        clearUser(code)

        ComboInternal.uaInternal()?.hide()

        // -101 and every other non-zero code take the same failure path.
        when (code) {
            0 -> {
                logoutCallback?.onSuccess(msg)
            }
            -101 -> {
                logoutCallback?.onFailed(code, RuntimeException(msg))
            }
            else -> {
                logoutCallback?.onFailed(code, RuntimeException(msg))
            }
        }
    }

    /**
     * 切换角色回调
     */
    fun callSwitchRoleResult(code: Int, msg: String) {
        // Clears only role-level state. Unlike a logout, userData is kept.
        clearRole(code)
        FrameworkHandler.getInstance().callback("login_switch_role", getResultJson(code, msg))
    }

    /**
     * 无二次弹窗注销回调
     */
    fun callLogoutWithoutConfirm(code: Int, msg: String) {
        clearUser(code)
        FrameworkHandler.getInstance().callback("login_logout_without_confirm", getResultJson(code, msg))
    }

    private fun clearUser(code: Int) {
        ComboInternal.uaInternal()?.hide()

        //注销、切换账号，退出登录
        if (code == 0) {
            clearRole(code)
            SDKData.instance.userData = null
        }
    }

    private fun clearRole(code: Int) {
        // Failed switches or logouts leave the notice, fatigue, anti-indulgence and gameData state
        // as it was.
        if (code == 0) {
            ComboInternal.noticeInternal()?.logout()

            stopAnti()

            //疲劳退出游戏
            FatigueRemindManager.stop()

            //清除当前账号token状态数据
            SDKData.instance.gameData.clear()
        }
    }

    private fun stopAnti(){
        if (H.isOversea()) {
            AntiIndulgenceManagerV2.instance.stop()
        }
    }

    /**
     * 通知状态回调
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String) {
        // The null resolves to the Map-typed overload, the more specific of the two four-argument
        // versions. Both do the same work.
        callNotifyResult(funcName, code, msg, null)
    }

    /**
     * 通知状态回调
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Map<String, Any>? = null) {
        // Only a successful login_notify_logout clears userData and gameData and signals an
        // account switch. Any other name or code is just forwarded as JSON.
        if (funcName == "login_notify_logout") {
            if (code == 0) {
                //疲劳退出游戏
                FatigueRemindManager.stop()
                SDKData.instance.userData = null
                SDKData.instance.gameData.clear()
                notifyCallback?.onAccountSwitch()
            }
        }
        FrameworkHandler.getInstance().callback(funcName, getResultJson(code, msg, data))
    }

    /**
     * 通知状态回调
     * funcName:回调方法
     * code:错误码
     * msg:描述
     * data:对象
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        if (funcName == "login_notify_logout") {
            if (code == 0) {
                //疲劳退出游戏
                FatigueRemindManager.stop()
                SDKData.instance.userData = null
                SDKData.instance.gameData.clear()
                notifyCallback?.onAccountSwitch()
            }
        }
        FrameworkHandler.getInstance().callback(funcName, getResultJson(code, msg, data))
    }

    /**
     * 支付回调
     */
    fun callPayResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg
            )
        )

        // -108 and all other non-zero codes go to onFailure. Success passes an empty string and an
        // empty map.
        when (code) {
            0 -> {
                payCallback?.onSuccess(msg, "", HashMap<String, Any>())
            }
            -108 -> {
                payCallback?.onFailure(code, RuntimeException(msg))
            }
            else -> {
                payCallback?.onFailure(code, RuntimeException(msg))
            }
        }
    }

    /**
     * 支付回调
     */
    fun callPayResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )

        // A null data becomes an empty map, so onSuccess here never receives null.
        if (code == 0) {
            payCallback?.onSuccess(msg, "", data ?: HashMap<String, Any>())
        } else {
            payCallback?.onFailure(code, RuntimeException(msg))
        }
    }

    /**
     * 退出回调
     */
    fun callExitResult(code: Int, msg: String) {
        // Nothing is reported here, unlike init, login and pay.
        if (code == 0) {
            exitCallback?.onSuccess(msg)
        } else {
            exitCallback?.onFailed(code, RuntimeException(msg))
        }
    }


    /**
     * 获取支付档位名称回调
     */
    fun callPriceTierResult(code: Int, msg: String, data: Any? = null) {
        FrameworkHandler.getInstance().callback("login_get_price_tier", getResultJson(code, msg, data))
    }

    /**
     * For example, code -1 with msg "x" and no data gives JSON with ret -1 and msg x and no data
     * key. Being non-zero, it is also reported as an error.
     */
    private fun getResultJson(code: Int, msg: String, data: Any? = null): String {
        val dataMap = HashMap<String, Any>()
        dataMap["ret"] = code
        dataMap["msg"] = msg
        if (data != null) {
            dataMap["data"] = data
        }
        val resultStr = GsonUtils.toString(dataMap)
        checkFailCallbackReport(resultStr)
        return resultStr
    }

    private fun checkFailCallbackReport(data: String) {
        if (TextUtils.isEmpty(data)) {
            return
        }
        // Re-parses the string just produced to read ret. optInt yields 0 for a missing ret, which
        // counts as success.
        val dataObj = JSONObject(data)
        if (dataObj.optInt("ret") != 0) {
            // The full JSON string is sent as msg, not just the original message.
            PlatformTools.analysisReport(
                "error",
                hashMapOf("ret" to dataObj.optInt("ret").toString(), "msg" to data)
            )
        }
    }
}
