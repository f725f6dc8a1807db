/*
 * Adapts a channel platform object, found by class name at runtime, to the account and channel
 * module interface the rest of the SDK calls. Each action that reports back later (login, logout,
 * pay, exit, init, notify) first stores the caller's callback in both ChannelCallBackDispatch and
 * CallbackManager.instance, then calls the matching method on channelImpl. init forwards activity
 * and application lifecycle events to channelImpl before starting it, and realInit runs the
 * game-side startup. Integer codes from the platform become LogoutType and ExitType values, and
 * the account name is shortened for display.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.module.platform.CallbackManager
import com.torvinor.module.platform.PlatformSimpleCallback
import com.torvinor.module.platform.PlatformTemp
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import java.util.Observable
import java.util.Observer

/**
 * className must name a loadable class with a public no-argument getInstance method whose result
 * is a PlatformTemp; otherwise construction throws (ClassNotFoundException, NoSuchMethodException
 * or ClassCastException).
 */
internal class ChannelProxyModule(className: String) : BaseChannelAccountModule() {

    /**
     * Assigned once in the init block; every delegating method below goes through this single
     * instance.
     */
    private var channelImpl: PlatformTemp

    init {
        // 通过反射调用渠道实现类的 getInstance 获取单例
        val clazz = Class.forName(className)
        val method = clazz.getMethod("getInstance")
        // For a static getInstance, Method.invoke ignores the receiver, so passing clazz works
        // like passing null.
        channelImpl= method.invoke(clazz) as PlatformTemp
    }

    override fun setLanguage(lang: String) {
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        ChannelCallBackDispatch.loginCallback = callback
        // The dispatcher keeps the original callback, while CallbackManager gets a new object that
        // forwards every ILoginCallback method to it through Kotlin interface delegation.
        CallbackManager.instance.loginCallback = object : IAccountModule.ILoginCallback by callback {}
        channelImpl.login()
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
    }

    override fun logoutType(): IChannelModule.LogoutType {
        // Example: code 103 gives LOGOUT_TYPE_NOT_DIALOG; an unrecognised code such as 0 falls
        // through to LOGOUT_TYPE_OPEN_DIALOG, the same result as 104.
        return when (channelImpl.logoutType) {
            100 -> IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            101 -> IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN
            102 -> IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
            103 -> IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            104 -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            else -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
        }
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // A null callback is stored as-is, which clears any callback left from an earlier logout.
        ChannelCallBackDispatch.logoutCallback = callback
        CallbackManager.instance.logoutCallback = callback
        channelImpl.logout()
    }

    override fun exitType(): IChannelModule.ExitType {
        // Codes 200 to 202 map one to one; any other code is treated like 202.
        return when (channelImpl.exitType) {
            200 -> IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            201 -> IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
            202 -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            else -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
        }
    }

    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    override fun openForum() {
        channelImpl.openForum()
    }

    override fun hasUserCenter(): Boolean {
        return channelImpl.hasUserCenter()
    }

    override fun openUserCenter() {
        channelImpl.openUserCenter()
    }

    override fun closeUserCenter() {
    }

    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    /**
     * 支付
     *
     * @param amount         商品价格
     * @param gameProductId  游戏商品 ID
     * @param productName    商品名称
     * @param productDesc    商品描述
     * @param orderId        流水号
     * @param currency       币种
     * @param callback       支付通道回调
     */
    override fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        callback: IAccountModule.IPayCallback
    ) {
        // Both callback holders are set before channelImpl.pay starts, so a result reported during
        // the call can still reach the caller.
        ChannelCallBackDispatch.payCallback = callback
        CallbackManager.instance.payCallback = callback
        MDKTracker.tracePay(0, 12)
        channelImpl.pay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            SDKData.getInstance().gameData
        )
    }

    override fun extensionCreateOrderParams(): MutableMap<String, Any>? {
        // Returns the platform's map directly, so callers see the same object channelImpl holds.
        return channelImpl.createOrderSpecialInfo
    }

    override fun hasScanLogin(): Boolean {
        // Trace: qrEnabled false gives false; qrEnabled true with channel id 1 and a user whose
        // "guest" value equals true gives false; every other case gives true, including a null
        // userData, because null == true is false.
        if (SDKData.getInstance().initData.qrEnabled){
            if (SDKInfo.getChannelId() == 1) {
                if (SDKData.getInstance().userData?.getDataByKey("guest") == true) {
                    return false
                } else {
                    return true
                }
            } else {
                return true
            }
        } else {
            return false
        }
    }

    override fun openScanCode(params: String) {
        QRManager.getInstance().open(params)
    }

    /**
     * Role id, server id, bind state, account id, account type and role level are all constant
     * empty strings in this module.
     */
    override fun getRoleId(): String {
        return ""
    }

    override fun getServerId(): String {
        return ""
    }

    override fun getBindState(): String? {
        return ""
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        ChannelCallBackDispatch.initCallback = callback
        CallbackManager.instance.initCallback = callback
        // Installs a notify callback whose onNotify does nothing, replacing any callback
        // registered earlier in both holders, before gameInit runs.
        registerNotifyCallback(object : IAccountModule.IMiHoYoSDKNotifyCallback {
            override fun onNotify(type: Int, data: String?) {
            }
        })
        // gameInit is called by name through ClassUtils.invoke rather than through the
        // PlatformTemp type, with null passed as its argument value.
        ClassUtils.invoke(channelImpl, "gameInit", null)
    }

    override fun init(context: Application) {
        // Events are matched by reference identity with ===, so arg must be the same
        // ActivityStatus instance, not an equal copy.
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                if (arg === ActivityStatus.ON_RESUME) {
                    channelImpl.onResume()
                } else if (arg === ActivityStatus.ON_PAUSE) {
                    channelImpl.onPause()
                } else if (arg === ActivityStatus.ON_STOP) {
                    channelImpl.onStop()
                } else if (arg === ActivityStatus.ON_DESTROY) {
                    channelImpl.onDestroy()
                } else if (arg === ActivityStatus.ON_ACTIVITY_RESULT) {
                    // ON_ACTIVITY_RESULT is forwarded only when activityResultData is present;
                    // with no data the event is dropped.
                    val data = (arg as ActivityStatus).activityResultData
                    if (data != null) {
                        channelImpl.onActivityResult(
                            data.requestCode,
                            data.resultCode,
                            data.data
                        )
                    }
                }
            }
        })
        LifecycleObservable.registerApplicationObserver(object :
            LifecycleObservable.ApplicationLifecycleCallback {
            override fun onBackground() {
                channelImpl.onAppBackground()
            }

            override fun onForeground() {
                channelImpl.onAppForward()
            }
        })

        // Both observers are registered before appOnCreate and init, so lifecycle events raised
        // after this point reach channelImpl.
        channelImpl.appOnCreate(context)
        channelImpl.init()
    }

    override fun setEnvironment(env: Int) {
        // The environment number is passed as its decimal string, for example 2 becomes "2".
        channelImpl.setEnv("" + env)
    }

    override fun onGameInit() {
    }

    override fun onGameExit() {
    }

    /**
     * userId and region are ignored; the platform receives the game data currently held in
     * SDKData.
     */
    override fun onGameEnter(userId: String, region: String) {
        channelImpl.onEnterGame(SDKData.getInstance().gameData)
    }

    override fun createRole() {
        channelImpl.onCreateRole(SDKData.getInstance().gameData)
    }

    override fun levelUp() {
        channelImpl.onLevelUp(SDKData.getInstance().gameData)
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        ChannelCallBackDispatch.exitCallback = callback
        CallbackManager.instance.exitCallback = callback
        channelImpl.exit()
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        // Unlike the other actions, no callback is stored in the shared holders; both outcomes go
        // straight to the caller's callback unchanged.
        channelImpl.getAiData(object : PlatformSimpleCallback {
            override fun onSuccess(data: String?) {
                callback.onSuccess(data)
            }

            override fun onFailed(code: Int, msg: String?) {
                callback.onFailed(code, msg)
            }
        })
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        // Logout runs unless the mapped type is LOGOUT_TYPE_OPEN_DIALOG, which covers code 104 and
        // any unrecognised code.
        if (logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            channelImpl.logout()
        }
        // Success is reported right away on the calling path, whatever the channel logout later
        // reports.
        callback.onSuccess("channel switch role success")
    }

    override fun invalidLoginState() {
    }

    override fun getAccountId(): String? {
        return ""
    }

    override fun isAccountRealName(): Boolean {
        return true
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
    }

    override fun isAccountBindMobile(): Boolean {
        return false
    }

    override fun getAccountName(): String? {
        // A null platform account name becomes an empty string.
        return channelImpl.accountName ?: ""
    }

    override fun getAsteriskAccountName(): String? {
        // maxLength is true exactly when the channel name is non-empty, so a non-empty name is
        // shortened and an empty one returns "".
        return parseAsteriskName(
            getChannelName(),
            !TextUtils.isEmpty(getChannelName())
        )
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        TODO("Not yet implemented")
    }

    override fun getAccountType(): String {
        return ""
    }

    override fun getRoleLevel(): String {
        return ""
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback)  {
        ChannelCallBackDispatch.notifyCallback = callback
        CallbackManager.instance.notifyCallback = callback
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
    }

    /**
     * Falls back to the user's openId when the platform account name is null or empty, and gives
     * "" when both are missing.
     */
    private fun getChannelName(): String {
        var channelName = channelImpl.accountName
        if (TextUtils.isEmpty(channelName)) {
            channelName = SDKData.getInstance().userData?.openId ?: ""
        }
        return channelName ?: ""
    }

    /**
     * maxLength true: "abcdefgh" becomes "abcdef..." and "abc" is unchanged. maxLength false:
     * names of up to 2 characters are unchanged, "abcde" becomes "a***e", and any middle longer
     * than 4, as in "abcdefghij", becomes exactly four stars, "a****j".
     */
    private fun parseAsteriskName(name: String?, maxLength: Boolean): String? {
        var accountName = name
        if (TextUtils.isEmpty(accountName)) {
            return ""
        }
        if (maxLength) {
            if (accountName!!.length > 6) {
                accountName = accountName.substring(0, 6)
                accountName += "..."
            }
            return accountName
        } else {
            if (accountName!!.length <= 2) {
                return accountName
            }
            val start = accountName.substring(0, 1)
            val end = accountName.substring(accountName.length - 1)
            val str = accountName.substring(1, accountName.length - 1)
            val strBuilder = StringBuilder()
            // Up to four middle characters each get one star, so the masked name keeps its length;
            // longer middles are capped at four stars.
            if (str.length <= 4) {
                for (i in str.indices) {
                    strBuilder.append("*")
                }
            } else {
                strBuilder.append("****")
            }
            return start + strBuilder.toString() + end
        }
    }
}
