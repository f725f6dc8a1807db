/*
 * A singleton account facade that passes channel, CN-channel and game-lifecycle calls to
 * channelImpl through Kotlin interface delegation. The "ForInvoke" entry points wrap an
 * IInvokeCallback in a matching callback class, then call the corresponding IAccountModule method.
 * The init block hands channelImpl to ComboLoginManager and ties the anti-addiction and fatigue
 * reminders to the app moving between foreground and background. init(context) registers the
 * invoke interceptor and the logout callback before it initialises channelImpl. Entering the game
 * starts the reminders, and the role, server and level getters read SDKData's shared game data.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle

/**
 * 账号模块
 */
object AccountModule :
    IChannelModule by channelImpl, ICNChannelModule by channelImpl, IGameLifecycle by channelImpl {

    private var exitDialog: EnsureTwoBtnDialog? = null
    private var logoutDialog: EnsureTwoBtnDialog? = null

    /**
     * The init block runs once, on first access to the object, so the login manager holds the
     * channel implementation and the lifecycle observer is registered before any method here runs.
     */
    init {
        ComboLoginManager.setAccountModuleImpl(channelImpl)

        // 注册应用前后台切换监听器以方便调用防沉迷插件的生命周期函数
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            // Coming back to the foreground restarts the anti-addiction manager and resumes the
            // fatigue reminder. This mirrors the stop and pause done in onBackground.
            override fun onForeground() {
                AntiIndulgenceManager.instance.restart()
                FatigueRemindManager.resume(ComboApplication.getContext())
            }

            override fun onBackground() {
                AntiIndulgenceManager.instance.stop()
                FatigueRemindManager.pause()
            }
        })
    }

    /**
     * The anti-addiction manager, the interceptor and the logout callback are set up before
     * channelImpl.init, so they already exist when the channel starts.
     */
    override fun init(context: Application) {
        AntiIndulgenceManager.instance.init()
        // 添加需要被拦截的接口
        ComboInternal.registerInvokeInterceptor(InvokeInterceptor)
        ComboLoginManager.setComboLogoutCallback(ComboLogoutCallback())
        channelImpl.init(context)
    }

    /**
     * ==================== 供Invoke调用 ====================
     */

    fun realInitForInvoke(callback: IInvokeCallback) {
        // The abnormal-environment check gates initialisation. Any code other than NORMAL reports
        // INIT_ERROR with the check's message and returns without calling realInit.
        val checkResult = AbnormalCheck.getCheckResult()
        if (checkResult.code != AbnormalCheck.AbnormalCode.NORMAL) {
            callback.callback(IAccountModule.INIT_ERROR, checkResult.msg)
            return
        }
        realInit(RealInitForInvokeCallback(callback))
    }

    fun loginForInvoke(callback: IInvokeCallback) {
        login(LoginForInvokeCallback(callback))
    }

    fun logoutForInvoke(callback: IInvokeCallback) {
        logout(LogoutForInvokeCallback(callback))
    }

    fun logoutWithoutConfirmForInvoke(callback: IInvokeCallback) {
        logoutWithoutConfirm(LogoutWithoutConfirmForInvokeCallback(callback))
    }

    /**
     * The caller gets success before enterGameSuccess runs, so the invoke callback does not wait
     * on role-info handling or on the reminders starting.
     */
    fun enterGameForInvoke(params: String?, callback: IInvokeCallback) {
        callback.callbackSuccess("enter_game success")
        enterGameSuccess(params)
    }

    /**
     * This has the same effect as enterGameForInvoke; only the success message differs.
     */
    fun willEnterGameForInvoke(params: String?, callback: IInvokeCallback) {
        callback.callbackSuccess("will_enter_game success")
        enterGameSuccess(params)
    }

    fun switchRoleForInvoke(callback: IInvokeCallback) {
        switchRole(SwitchRoleForInvokeCallback(callback))
    }

    fun guestBindPhoneForInvoke(callback: IInvokeCallback) {
        guestBindPhone(GuestBindPhoneForInvokeCallback(callback))
    }

    /**
     * Role data from params is resolved first, and then the channel is notified. createRole itself
     * takes no arguments.
     */
    fun createRoleForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        channelImpl.createRole()
    }

    /**
     * After resolving params, the raw params go to the internal notice listener only if one is
     * registered, and then the channel is notified.
     */
    fun levelUpForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        ComboInternal.noticeInternal()?.levelUp(params)
        channelImpl.levelUp()
    }

    /**
     * Null or empty params leave the server id unchanged. Otherwise the value is stored in the
     * shared SDKData game data, which getServerId reads back.
     */
    fun setServerIdForInvoke(params: String?) {
        if (!TextUtils.isEmpty(params)) {
            val gameData = SDKData.getInstance().gameData
            gameData.serverId = params!!
            ComboInternal.noticeInternal()?.setServerID("")
        }
    }

    fun payForInvoke(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        callback: IInvokeCallback
    ) {
        MDKTracker.tracePay(0, 4)
        // Payment takes two steps. First an order is created with the game's values plus
        // extensionCreateOrderParams(). PayForInvokeCallback starts the channel payment only after
        // that order exists. In this call, expend is passed after priceTier rather than in the
        // order of this method's parameters.
        ComboLoginManager.createOrderId(
            amount,
            gameProductId,
            currency,
            productName,
            productDesc,
            orderId,
            notifyUrl,
            priceTier,
            expend,
            extensionCreateOrderParams(),
            PayForInvokeCallback(
                gameProductId,
                productName,
                productDesc,
                expend,
                currency,
                callback
            )
        )
    }

    fun exitForInvoke(callback: IInvokeCallback) {
        // If the channel has no exit dialog or does not implement exit, the shared confirm dialog
        // is shown and ExitAction handles the answer. Any other exit type runs the channel's
        // exitGame with an ExitCallback.
        when (channelImpl.exitType()) {
            IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT,
            IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG -> {
                CommonUIManager.showDefaultConfirm(
                    PlatformTools.getString("combo_platform_ensure_exit"),
                    PlatformTools.getString("combo_platform_cancel"),
                    PlatformTools.getString("combo_platform_ensure"),
                    ExitAction(callback)
                )
            }
            else -> exitGame(ExitCallback(callback))
        }
    }

    fun getPriceTierForInvoke(params: String?, callback: IInvokeCallback) {
        ComboLoginManager.fetchPriceTier(params, PriceTierCallback(callback))
    }

    fun getProductListForInvoke(currency: String?, data: String?, callback: IInvokeCallback) {
        ComboLoginManager.fetchProductList(currency, data, ProductListCallback(callback))
    }

    override fun hasForum() = channelImpl.hasForum()

    override fun openForum() = channelImpl.openForum()

    override fun hasUserCenter() = channelImpl.hasUserCenter()

    override fun getAccountName() = channelImpl.accountName

    override fun getAsteriskAccountName() = channelImpl.asteriskAccountName

    override fun openUserCenter() = channelImpl.openUserCenter()

    override fun closeUserCenter() = channelImpl.closeUserCenter()

    override fun hasCustomerService() = channelImpl.hasCustomerService()

    override fun openCustomerService() = channelImpl.openCustomerService()

    override fun hasScanLogin(): Boolean {
        return channelImpl.hasScanLogin()
    }

    override fun openScanCode(params: String) {
        channelImpl.openScanCode(params)
    }

    override fun isAccountBindMobile() = channelImpl.isAccountBindMobile()

    override fun isAccountRealName() = channelImpl.isAccountRealName()

    override fun getBindState() = channelImpl.bindState

    fun bindMobileForInvoke(callback: IInvokeCallback) {
        bindMobile(BindMobileCallback(callback))
    }

    fun bindEmailForInvoke(callback: IInvokeCallback) {
        bindEmail(BindEmailCallback(callback))
    }

    fun bindRealNameForInvoke(callback: IInvokeCallback) {
        bindRealName(BindRealNameCallback(callback))
    }

    fun verifyEmailForInvoke(callback: IInvokeCallback) {
        verifyEmail(VerifyEmailCallback(callback))
    }

    /**
     * The caller's init callback is wrapped in RealInitCallback before the channel receives it.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        channelImpl.realInit(RealInitCallback(callback))
    }

    /**
     * Both the game's login call and the channel login are logged before delegating. Unlike
     * switchRole and logout, the callback is passed through unwrapped.
     */
    override fun login(callback: IAccountModule.ILoginCallback) {
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)
        channelImpl.login(callback)
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        channelImpl.switchRole(SwitchRoleCallback(callback))
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // A null callback stays null; otherwise the channel reports through LogoutWrapperCallback.
        // LogoutAction receives both the raw callback and the wrapped one for the dialog path.
        val logoutCallback = if (callback == null) null else LogoutWrapperCallback(callback)
        if (channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            || channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
        ) {
            // 渠道没有退出界面或没有实现退出时，走SDK的统一退出确认框
            CommonUIManager.showDefaultConfirm(
                PlatformTools.getString("combo_platform_ensure_logout"),
                PlatformTools.getString("combo_platform_cancel"),
                PlatformTools.getString("combo_platform_ensure"),
                LogoutAction(callback, logoutCallback)
            )
        } else {
            // 渠道有自己的退出界面
            channelImpl.logout(logoutCallback)
        }
    }

    /**
     * This skips both the confirm dialog and the wrapper, passing the caller's callback straight
     * to the channel.
     */
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        channelImpl.logoutWithoutConfirm(callback)
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        channelImpl.setAccount(uid, token, account)
    }

    /**
     * ComboLoginManager reloads its config before the channel receives the new environment value.
     */
    override fun setEnvironment(env: Int) {
        ComboLoginManager.loadConfigWhenSetEnvironment()
        channelImpl.setEnvironment(env)
    }

    /**
     * These three getters read the shared SDKData game data; setServerIdForInvoke writes serverId
     * there.
     */
    override fun getRoleId() = SDKData.getInstance().gameData.roleId

    override fun getServerId() = SDKData.getInstance().gameData.serverId

    override fun getRoleLevel() = SDKData.getInstance().gameData.roleLevel

    /**
     * This is shared by both enter-game entry points. It records role info, logs the event and
     * hands params to the login manager, then starts the reminders that the lifecycle observer
     * later restarts or pauses.
     */
    private fun enterGameSuccess(params: String?) {
        // 进入游戏后，开启防沉迷
        SDKInternalTracer.setGameRoleInfo(params)
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        ComboLoginManager.enterGameSuccess(params)
        AntiIndulgenceManager.instance.start()
        FatigueRemindManager.start(ComboApplication.getContext())
    }

}
