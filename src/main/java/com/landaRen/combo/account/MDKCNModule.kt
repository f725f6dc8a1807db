/*
 * Adapts the channel account interface to an SDK proxy singleton: most methods forward straight to
 * it, first wrapping the caller's callback through a builder such as loginCallback or payCallback.
 * realInit sets up the proxy. It gives the proxy the current activity, fills a GameConfig from
 * channel params, runtime config and SDK info, starts the proxy with it, and then registers a
 * notify callback. Account id and type come from MDKConfig, and invalidLoginState clears that
 * config's current account before telling every registered listener. Features this channel lacks
 * answer false, an empty string or null, or do nothing.
 */
package com.landaren.combo.account

import android.app.Activity
import android.app.Application

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.config.ConfigCenter
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule

import org.json.JSONException
import org.json.JSONObject

internal object MDKCNModule : BaseChannelAccountModule() {
    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(cloudGameLoginCallback(callback))
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(loginCallback(callback))
    }

    /**
     * Parses the stored user data as JSON, sets open_token in it and writes the serialized result
     * back. If there is no user data, nothing happens. If the stored data is not valid JSON, the
     * stack trace is printed and the data stays unchanged. With Android's JSONObject, a null token
     * removes any existing open_token key instead of storing null.
     */
    internal fun addOpenTokenToUserData(token: String?) {
        if (SDKData.getInstance().userData != null) {
            try {
                val jsonObject = JSONObject(SDKData.getInstance().userData!!.data)
                jsonObject.put("open_token", token)
                SDKData.getInstance().userData!!.data = jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        MiHoYoSDKProxy.getInstance().logout(logoutCallback(callback))
    }

    override fun logoutType(): IChannelModule.LogoutType {
        return IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
    }

    /**
     * Auto-login details go to the proxy only when StringUtils.isEmpty reports false for the uid,
     * token and account together.
     */
    override fun setAccount(uid: String?, token: String?, account: String?) {
        if (!StringUtils.isEmpty(uid, token, account)) {
            MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(uid, token, account)
        }
    }

    override fun init(context: Application) {

    }

    override fun openUserCenter() {
        MiHoYoSDKProxy.getInstance().openUserCenter()
    }

    override fun closeUserCenter() {

    }

    override fun hasUserCenter(): Boolean {
        return true
    }

    override fun hasForum(): Boolean {
        return false
    }

    override fun openForum() {

    }

    override fun hasCustomerService(): Boolean {
        return false
    }

    override fun openCustomerService() {

    }

    /**
     * Starts from the qrEnabled flag in the init data. On channel id 1 a logged-in user whose
     * guest key is true gets false. For example, qrEnabled true, channel 1 and guest true gives
     * false, while the same user on another channel gets true. This mirrors the guest check in
     * QRManager.open.
     */
    override fun hasScanLogin(): Boolean {
        val qrcodeLoginStatus: Boolean = SDKData.getInstance().initData.qrEnabled
        var hasScan: Boolean = qrcodeLoginStatus
        // 游客账号不可使用扫一扫
        if (qrcodeLoginStatus && SDKInfo.getChannelId() == 1) {
            val user = SDKData.getInstance().userData
            if (user?.getDataByKey("guest") == true) {
                hasScan = false
            }
        }
        return hasScan
    }

    override fun openScanCode(params: String) {
        QRManager.instance.open(params)
    }

    override fun isAccountBindMobile(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountBindMobile
    }

    override fun isAccountRealName(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountRealName
    }

    override fun getBindState(): String {
        return MiHoYoSDKProxy.getInstance().userState
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindMobileWeb(bindMobileCallback(callback))
    }


    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindEmailWeb(bindEmailCallback(callback))
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openRealNameWeb(bindRealNameCallback(callback))
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openVerifyEmailWeb(verifyEmailCallback(callback))
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        MiHoYoSDKProxy.getInstance().switchRole(switchRoleCallback(callback))
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        MiHoYoSDKProxy.getInstance().bind(guestBindPhoneCallback(callback))
    }

    /**
     * The amount is force-unwrapped, so a null amount throws NullPointerException before the proxy
     * is reached. The proxy takes its arguments in a different order: productName before
     * gameProductId, and expend last before the callback.
     */
    override fun pay(amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expend: String?, orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, callback: IAccountModule.IPayCallback) {
        MiHoYoSDKProxy.getInstance().pay(amount!!, productName, gameProductId, productDesc, orderId, encodeOrder, foreignSerial, expend, payCallback(callback))
    }

    override fun createRole() {

    }

    override fun levelUp() {

    }

    /**
     * Reports success at once with a fixed message, because this channel shows no exit dialog of
     * its own.
     */
    override fun exitGame(callback: IAccountModule.IExitCallback) {
        callback.onSuccess("exit success.")
    }

    override fun exitType(): IChannelModule.ExitType {
        //退出游戏,当前渠道没有退出游戏确认框
        return IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
    }

    override fun getAccountName(): String {
        return MiHoYoSDKProxy.getInstance().accountName
    }

    override fun getAsteriskAccountName(): String {
        return MiHoYoSDKProxy.getInstance().desenAccountName
    }


    /**
     * Role id, server id and role level are not tracked by this module, so each of them returns an
     * empty string.
     */
    override fun getRoleId(): String {
        return ""
    }

    override fun getServerId(): String {
        return ""
    }

    override fun getRoleLevel(): String {
        return ""
    }

    override fun extensionCreateOrderParams(): MutableMap<String, Any>? {
        return null
    }

    /**
     * The proxy receives the activity before init. comboId is the environment appId as a string.
     * The notify callback is registered only after init has been called.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        MiHoYoSDKProxy.getInstance().setActivity(activity())

        val channelParams = SDKData.getInstance().channelParams
        val config = GameConfig()
        config.gameKey = channelParams.gameBiz
        config.appKey = channelParams.cpAppKey
        config.taptapClientId = ConfigCenter.runtimeConfig().load("taptap_client_id")
        config.gameResourceName = SDKInfo.game()
        config.comboId = SDKInfo.getEnvInfo().appId.toString()
        config.deviceId = SDKInfo.deviceId()
        MiHoYoSDKProxy.getInstance().init(activity(), config, realInitCallback(callback))
        registerNotifyCallback(realInitNotifyCallback())
    }

    /**
     * Prefers MDKConfig's accountId, then falls back to the current account's uid, and finally to
     * an empty string when neither exists.
     */
    override fun getAccountId(): String {
        return MDKConfig.getInstance().accountId
                ?: MDKConfig.getInstance().currentAccount?.uid ?: ""
    }

    /**
     * Same fallback chain as getAccountId: accountType first, then the current account's type
     * converted to a string, then an empty string.
     */
    override fun getAccountType(): String {
        return MDKConfig.getInstance().accountType
                ?: MDKConfig.getInstance().currentAccount?.type?.toString() ?: ""
    }

    override fun onGameInit() {

    }

    override fun onGameEnter(userId: String, region: String) {
        MiHoYoSDKProxy.getInstance().onEnterGame(region, userId)
    }

    /**
     * Stops both the anti-indulgence timer and the fatigue reminders when the player leaves the
     * game.
     */
    override fun onGameExit() {
        AntiIndulgenceManager.instance.stop()
        FatigueRemindManager.stop()
    }

    override fun setEnvironment(env: Int) {
        MiHoYoSDKProxy.getInstance().setEnv()
    }

    override fun setLanguage(lang: String) {

    }

    /**
     * Wraps the game-side callback in an adapter and registers it with LoginManager.
     */
    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        LoginManager.getInstance().registerMiHoYoNotifyCallback(miHoYoSDKNotifyCallback(callback))
    }

    private fun miHoYoSDKNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) = MiHoYoNotifyCallback(callback)


    override fun invalidLoginState() {
        // The current account is cleared before the listeners are told, so any listener reacting
        // to onAccountSwitch sees no account.
        MDKConfig.getInstance().clearCurrentAccount()
        for (callback in LoginManager.getInstance().getNotifyCallbacks()) {
            callback.onAccountSwitch()
        }
    }

    /**
     * Reads SDKConfig's activity on every call. realInit uses it both for setActivity and for
     * init.
     */
    internal fun activity(): Activity {
        return SDKConfig.getInstance().activity
    }

    /**
     * Anti-addiction needs no check on this channel, so it always succeeds at once with an empty
     * JSON object.
     */
    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        callback.onSuccess(JSONObject())
    }
}
