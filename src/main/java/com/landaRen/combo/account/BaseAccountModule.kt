/*
 * Common base for account channel modules: each method returns an object that the vendor SDK calls
 * back, and each object turns that result into the matching IAccountModule callback. Login is the
 * one path with an extra hop: the SDK account is sent to ComboLoginManager for verification, and
 * only its answer reaches the game. Logout and account switch clear ComboLoginManager's state
 * before anyone is told. The notify adapter at the end forwards each vendor notification to the
 * game's notify callback.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.NotifyCallback
import com.landaRen.sdk.platform.SDKCallbacks
import com.landaRen.sdk.platform.config.MDKConfig
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.INormalCallback
import com.torvinor.module.platform.PlatformApiServer.LoginVerifyEntity
import org.json.JSONObject

/**
 * The account channels' common part: the vendor SDK's callbacks, each handing its result on to
 * the SDK's own callback.
 */
internal abstract class BaseAccountModule : IChannelModule, IGameLifecycle {

    /**
     * Same flow as loginCallback.
     */
    fun cloudGameLoginCallback(callback: IAccountModule.ILoginCallback) = loginCallback(callback)

    /**
     * The account the SDK signed in is verified by the combo server; the game gets the combo
     * account. A token the server no longer takes asks the player to log in again.
     */
    fun loginCallback(callback: IAccountModule.ILoginCallback) = object : SDKCallbacks.LoginCallback {
        // Account type 0 is taken as a guest.
        override fun onSuccess(account: MDKConfig.Account, isNewRegister: Boolean) {
            val guest = account.type == 0
            // The same ext object is sent for verification and handed to the game inside the
            // response.
            val ext = JSONObject().put("uid", account.uid).put("token", account.token)
                .put("guest", guest).put("is_new_register", isNewRegister)
            ComboLoginManager.comboLoginVerify(ext, object : ComboLoginManager.IComboLoginCallback {
                override fun onSuccess(verifyEntity: LoginVerifyEntity?) {
                    // A verify success with no entity is turned into a LOGIN_FAILED failure
                    // instead.
                    val entity = verifyEntity ?: return onFailed(IAccountModule.LOGIN_FAILED, "no account")
                    // Mixes the channel's token and uid with the combo openId, combo token and
                    // this device's SDK info.
                    callback.onSuccess("login success", IAccountModule.ComboLoginResponseEntity(
                        IAccountModule.ChannelLoginResponseEntity(account.token, account.uid, guest, isNewRegister),
                        entity.getOpenId(), entity.comboToken, SDKInfo.deviceId(), SDKInfo.channelId,
                        SDKInfo.envInfo.appId, entity.accountType, ext))
                }

                override fun onFailed(code: Int, message: String?) {
                    // For TOKEN_INVALID (-210) a re-login prompt is shown when there is an
                    // activity, and the game still gets the failure.
                    if (code == TOKEN_INVALID) {
                        ComboApplication.getCurrentActivity()?.let { TokenInvalidAction(it, message ?: "") }
                    }
                    callback.onFailed(code, RuntimeException(message))
                }

                override fun onCanceled() = callback.onCancel()
            })
        }

        override fun onCancel() = callback.onCancel()

        // SDK failures keep their code; the message is wrapped in a RuntimeException.
        override fun onFailed(code: Int, message: String) = callback.onFailed(code, RuntimeException(message))
    }

    /** A logout the SDK finished clears the account's state first. */
    fun logoutCallback(callback: IAccountModule.ILogoutCallback?) = object : SDKCallbacks.NormalCallback {
        override fun onSuccess(message: String) {
            // State is cleared before the callback, and a null callback still clears it.
            ComboLoginManager.logoutSuccess()
            callback?.onSuccess(message)
        }

        override fun onFailed(code: Int, message: String) {
            callback?.onFailed(code, RuntimeException(message))
        }
    }

    /**
     * These four share resultCallback and differ only in name.
     */
    fun bindMobileCallback(callback: IAccountModule.IResultCallback) = resultCallback(callback)

    fun bindEmailCallback(callback: IAccountModule.IResultCallback) = resultCallback(callback)

    fun bindRealNameCallback(callback: IAccountModule.IResultCallback) = resultCallback(callback)

    fun verifyEmailCallback(callback: IAccountModule.IResultCallback) = resultCallback(callback)

    /**
     * Switch role, guest bind and init share normalCallback, so their callback types must all be
     * INormalCallback.
     */
    fun switchRoleCallback(callback: IAccountModule.ISwitchRoleCallback) = normalCallback(callback)

    fun guestBindPhoneCallback(callback: IAccountModule.IGuestBindCallback) = normalCallback(callback)

    fun realInitCallback(callback: IAccountModule.IAccountModuleInitCallback) = normalCallback(callback)

    fun payCallback(callback: IAccountModule.IPayCallback) = object : SDKCallbacks.PayCallback {
        // The game gets "pay success", the order id and an empty extra map.
        override fun onSuccess(orderId: String) = callback.onSuccess("pay success", orderId, emptyMap())

        override fun onCancel(message: String) = callback.onCancel(message)

        override fun onUnknown(message: String) = callback.onUnknown(message)

        override fun onFailed(code: Int, message: String) = callback.onFailure(code, RuntimeException(message))
    }

    /**
     * What the SDK tells on its own: a changed account logs the game out; bindings and real name
     * are told to the game.
     */
    fun realInitNotifyCallback() = object : IAccountModule.IMiHoYoSDKNotifyCallback {
        // A switched account is treated as a logout: state is cleared, then the game gets a LOGOUT
        // notify.
        override fun onAccountSwitch() {
            ComboLoginManager.logoutSuccess()
            InvokeNotify.notify(IAccountModule.NotifyEvent.LOGOUT, "account switched")
        }

        override fun onBindPhoneNotify(uid: String) = InvokeNotify.notify(IAccountModule.NotifyEvent.BIND_MOBILE_ACCOUNT, "uid" to uid)

        override fun onRealNameNotify(uid: String) = InvokeNotify.notify(IAccountModule.NotifyEvent.REAL_NAME_ACCOUNT, "uid" to uid)

        // Deliberately left without an action.
        override fun onOpenBind() {}

        override fun onBindUserCenterNotify(guestId: String, aid: String, token: String) =
            InvokeNotify.notify(IAccountModule.NotifyEvent.GUEST_BIND_UID, "guest_id" to guestId, "aid" to aid, "token" to token)
    }

    /**
     * Hands the raw result string to the callback.
     */
    private fun resultCallback(callback: IAccountModule.IResultCallback) = SDKCallbacks.ResultCallback { callback.onResult(it) }

    /**
     * Every failure keeps its code and carries the message as a RuntimeException.
     */
    private fun normalCallback(callback: INormalCallback) = object : SDKCallbacks.NormalCallback {
        override fun onSuccess(message: String) = callback.onSuccess(message)

        override fun onFailed(code: Int, message: String) = callback.onFailed(code, RuntimeException(message))
    }

    /**
     * Holds the -210 code compared against in loginCallback.
     */
    companion object {
        /** The combo server's answer to a channel token it no longer takes. */
        const val TOKEN_INVALID = -210
    }
}

/** The game's notify callback as the vendor SDK calls it. */
internal class MiHoYoNotifyCallback(private val callback: IAccountModule.IMiHoYoSDKNotifyCallback) : NotifyCallback {
    /**
     * Each method forwards its arguments unchanged.
     */
    override fun onAccountSwitch() = callback.onAccountSwitch()

    override fun onBindPhoneNotify(uid: String) = callback.onBindPhoneNotify(uid)

    override fun onRealNameNotify(uid: String) = callback.onRealNameNotify(uid)

    override fun onOpenBind() = callback.onOpenBind()

    override fun onBindUserCenterNotify(guestId: String, aid: String, token: String) = callback.onBindUserCenterNotify(guestId, aid, token)
}
