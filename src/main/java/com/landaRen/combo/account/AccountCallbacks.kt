/*
 * Adapters between the account module's callbacks and IInvokeCallback, the channel that carries
 * each answer back to the game. Most classes either forward success and map failure to a fixed
 * IAccountModule code with a default message, or wrap another callback by delegation and add one
 * step such as clearing role data. InvokeInterceptor runs before a call proceeds and can refuse a
 * payment, and the two confirm actions decide what the left and right buttons of the logout and
 * exit dialogs do.
 */
package com.landaren.combo.account

import com.landaRen.support.utils.GsonUtils
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.base.Invocation
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IAccountModule

/**
 * The answers of the account calls to the game, and the steps between the channel and the game.
 */

/** A payment asked for by a caller whose account is not the one logged in is refused. */
internal object InvokeInterceptor : IInvokeInterceptor {
    /**
     * Only "login" pay calls are checked; every other invocation proceeds untouched.
     */
    override fun intercept(invocation: Invocation) {
        val path = invocation.invokePath
        // With no current activity the mismatch check is skipped and the payment proceeds.
        val activity = ComboApplication.getCurrentActivity()
        if (path.moduleName == "login" && path.methodName == IAccountModule.InvokeName.PAY
            && activity != null && AccountMismatchChecker.isMismatch(activity)
        ) {
            // The index and the name "login_pay" match the DefaultInvokeCallback that
            // AccountDispatcher builds for pay, so the refusal reaches the same caller the pay
            // result would.
            DefaultInvokeCallback(path.index, "login_pay").callback(IAccountModule.PAY_FAILED, PlatformTools.getString("pay_aid_uid_mismatch_tips"))
            // Returning without proceed means payForInvoke is never reached for a refused payment.
            return
        }
        invocation.proceed()
    }
}

internal class ComboLogoutCallback : ComboLoginManager.IComboLogoutCallback {
    /**
     * Stops both reminder managers when the player logs out.
     */
    override fun onLogout() {
        AntiIndulgenceManager.instance.stop()
        FatigueRemindManager.stop()
    }
}

internal class RealInitForInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IAccountModuleInitCallback {
    override fun onSuccess(message: String) = callback.callbackSuccess(message)

    /**
     * The channel's code is dropped; every init failure reaches the game as INIT_FAILED.
     */
    override fun onFailed(code: Int, e: Exception) = callback.callback(IAccountModule.INIT_FAILED, e.message ?: "init failed")
}

/**
 * Delegates every method to the wrapped callback unchanged.
 */
internal class RealInitCallback(private val callback: IAccountModule.IAccountModuleInitCallback) : IAccountModule.IAccountModuleInitCallback by callback

internal class LoginForInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ILoginCallback {
    /**
     * Each entry of the response map is spread as a separate pair argument.
     */
    override fun onSuccess(message: String, entity: IAccountModule.ComboLoginResponseEntity) =
        callback.callbackSuccess(message, *entity.toResponseMap().toList().toTypedArray())

    override fun onCancel() = callback.callback(IAccountModule.LOGIN_CANCEL, "login cancel")

    /**
     * Unlike init and logout, a login failure keeps the channel's own code.
     */
    override fun onFailed(code: Int, e: Exception) = callback.callback(code, e.message ?: "login failed")
}

/**
 * Open so LogoutWithoutConfirmForInvokeCallback can share this behaviour under its own type.
 */
internal open class LogoutForInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
    override fun onSuccess(message: String) = callback.callbackSuccess(message)

    override fun onFailed(code: Int, e: Exception) = callback.callback(IAccountModule.LOGOUT_FAILED, e.message ?: "logout failed")

    override fun onCancel() = callback.callback(IAccountModule.LOGOUT_CANCEL, "logout cancel")
}

/**
 * Behaves exactly like its parent; only the type differs.
 */
internal class LogoutWithoutConfirmForInvokeCallback(callback: IInvokeCallback) : LogoutForInvokeCallback(callback)

internal class LogoutWrapperCallback(private val callback: IAccountModule.ILogoutCallback) : IAccountModule.ILogoutCallback by callback

/** The logout confirm: the right button logs out through the channel, the left one cancels. */
internal class LogoutAction(
    private val callback: IAccountModule.ILogoutCallback?,
    private val logoutCallback: IAccountModule.ILogoutCallback?
) : CommonUIManager.ConfirmAction {
    /**
     * A null callback makes cancel a no-op.
     */
    override fun onLeft() {
        callback?.onCancel()
    }

    /**
     * Logs out with logoutCallback, not callback, so cancel and logout can answer to different
     * listeners.
     */
    override fun onRight() = channelImpl.logout(logoutCallback)
}

/** The exit confirm: the right button exits the game, the left one cancels. */
internal class ExitAction(private val callback: IInvokeCallback) : CommonUIManager.ConfirmAction {
    override fun onLeft() = callback.callback(IAccountModule.EXIT_CANCEL, "exit cancel")

    /**
     * Confirming goes on to exitGame, whose result ExitCallback reports back.
     */
    override fun onRight() = AccountModule.exitGame(ExitCallback(callback))
}

internal class ExitCallback(private val callback: IInvokeCallback) : IAccountModule.IExitCallback {
    override fun onSuccess(message: String) {
        // Login state is updated before the game hears of the exit.
        ComboLoginManager.exitGameSuccess()
        callback.callbackSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) = callback.callback(IAccountModule.EXIT_FAILED, e.message ?: "exit failed")
}

/**
 * Subclasses choose the code every failure reports; both subclasses here pass LOGIN_FAILED.
 */
internal open class NormalForInvokeCallback(private val callback: IInvokeCallback, private val failedCode: Int) :
    IAccountModule.ISwitchRoleCallback, IAccountModule.IGuestBindCallback {
    override fun onSuccess(message: String) = callback.callbackSuccess(message)

    override fun onFailed(code: Int, e: Exception) = callback.callback(failedCode, e.message ?: "failed")
}

internal class SwitchRoleForInvokeCallback(callback: IInvokeCallback) : NormalForInvokeCallback(callback, IAccountModule.LOGIN_FAILED)

internal class GuestBindPhoneForInvokeCallback(callback: IInvokeCallback) : NormalForInvokeCallback(callback, IAccountModule.LOGIN_FAILED)

/** A role switched away from is cleared before the game hears of it. */
internal class SwitchRoleCallback(private val callback: IAccountModule.ISwitchRoleCallback) : IAccountModule.ISwitchRoleCallback by callback {
    /**
     * Only success is overridden; failure goes straight to the wrapped callback.
     */
    override fun onSuccess(message: String) {
        SDKData.getInstance().gameData.clear()
        callback.onSuccess(message)
    }
}

/**
 * Whatever text the result holds is reported as a success.
 */
internal open class ResultForInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IResultCallback {
    override fun onResult(result: String) = callback.callbackSuccess(result)
}

internal class BindMobileCallback(callback: IInvokeCallback) : ResultForInvokeCallback(callback)

internal class BindEmailCallback(callback: IInvokeCallback) : ResultForInvokeCallback(callback)

internal class BindRealNameCallback(callback: IInvokeCallback) : ResultForInvokeCallback(callback)

internal class VerifyEmailCallback(callback: IInvokeCallback) : ResultForInvokeCallback(callback)

internal class PriceTierCallback(private val callback: IInvokeCallback) : ComboLoginManager.IFetchPriceTierCallback {
    /**
     * The result is serialised to JSON with Gson; any failure reports PAY_PRICE_TIER_FAILED and an
     * empty message when there is no exception.
     */
    override fun onSuccess(result: Any?) = callback.callbackSuccess("get price tier success", GsonUtils.toString(result))

    override fun onFailed(code: Int, e: Exception?) = callback.callback(IAccountModule.PAY_PRICE_TIER_FAILED, e?.message ?: "")
}

internal class ProductListCallback(private val callback: IInvokeCallback) : ComboLoginManager.IFetchProductListCallback {
    override fun onSuccess(result: List<Any>?) = callback.callbackSuccess("get product list success", GsonUtils.toString(result))

    /**
     * Unlike the price tier, a product list failure keeps its own code.
     */
    override fun onFailed(code: Int, e: Exception?) = callback.callback(code, e?.message ?: "")
}

/** What the combo server answers to an order. */
internal data class CreateOrderIdResultData(
    val real_order_id: String?,
    val real_amount: Int?,
    val foreign_serial: String?,
    val encode_order: String?
)

internal object TrackCode {
    const val PARAMS_ERROR = 2
    const val PAY_CREATE_ORDERID_FAILED = 13
}

internal object Error {
    const val SERVER_ERROR = -109
}
