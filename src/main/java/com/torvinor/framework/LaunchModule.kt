/*
 * Routes calls named by string from the combo layer to launch-time features: URL and TapTap links,
 * permissions, notifications, user agreement, consent banner, OAID and auto-test switches.
 * Dispatcher.invoke handles asynchronous calls, which reply through a DefaultInvokeCallback tied
 * to the caller's index. Dispatcher.invokeReturn handles synchronous calls and turns each result
 * into a string. Most work is passed on to the LaunchHandler singleton or to optional internal
 * modules from ComboInternal; when such a module is null the call is skipped or a fallback result
 * is reported. Parameters travel as raw strings, and only the consent banner reads a field from
 * parsed JSON.
 */
package com.torvinor.framework

import android.app.Application
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.launch.LaunchHandler
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.IUAModule
import org.json.JSONObject

object LaunchModule : ILaunchModuleInternal {

    /**
     * These constants are the function names matched by Dispatcher, so renaming a value breaks any
     * caller that still sends the old name.
     */
    const val IS_TAPTAP_INSTALLED = "is_taptap_installed"

    const val OPEN_URL = "open_url"

    const val OPEN_TAPTAP_LINK = "open_taptap_link"

    const val ENABLE_AUTO_TEST = "enable_auto_test"

    const val ENABLE_ALL_AUTO_TEST = "enable_all_auto_test"

    const val ENABLE_UI_AUTO_TEST = "enable_ui_auto_test"

    const val ENABLE_OAID = "enable_oaid"

    const val SHOW_USER_AGREEMENT = "show_user_agreement"

    const val SHOW_USER_AGREEMENT_WITH_PARAMETERS = "show_user_agreement_with_parameters"

    const val IS_PERMISSION_OPEN = "is_permission_open"

    const val REQUEST_PERMISSION = "request_permission"

    const val IS_NOTIFICATION_OPEN = "is_notification_open"

    const val CHECK_NOTIFICATION_PERMISSION = "check_notification_permission"

    const val GET_DISK_FREE_SPACE = "get_disk_free_space"

    const val OPEN_NOTIFICATION_SETTING = "open_notification_setting"

    const val SHOW_NOTIFICATION = "show_notification"

    const val DEL_NOTIFICATION = "del_notification"

    const val SHOW_CONSENT_BANNER = "show_consent_banner"

    const val IS_HEADSET_BLUETOOTH_PERMISSION_OPEN = "is_headset_bluetooth_permission_open"

    /**
     * This one is not a function name: it is the JSON key read from params for the consent banner
     * level.
     */
    const val SHOW_CONSENT_BANNER_PARAM_LEVEL = "level"

    const val REQUEST_HEADSET_BLUETOOTH_PERMISSION = "request_headset_bluetooth_permission"

    const val IS_MULTI_PERMISSION_OPEN = "is_multi_permission_open"

    const val REQUEST_MULTI_PERMISSION = "request_multi_permission"

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become "", which JSONObject rejects, so the fallback below gives an
            // empty object; optString then yields "" and showConsentBanner refuses it.
            val json = params ?: ""
            val jsonParams = try {
                JSONObject(json)
            } catch (e: Exception) {
                JSONObject()
            }

            // Names handled only by invokeReturn, such as IS_PERMISSION_OPEN, are not matched here
            // and fall through to the else branch.
            when (functionName) {
                // Cases without a DefaultInvokeCallback are fire-and-forget, so their index is
                // never used.
                OPEN_URL -> openUrl(json)
                OPEN_TAPTAP_LINK -> openTapTapLink(
                    json,
                    DefaultInvokeCallback(index, OPEN_TAPTAP_LINK)
                )
                ENABLE_AUTO_TEST -> enableAutoTest(json)
                ENABLE_ALL_AUTO_TEST -> setGlobalAutoTest(json)
                ENABLE_UI_AUTO_TEST -> enableUiAutoTest(json)
                ENABLE_OAID -> enableOAID(json)
                REQUEST_PERMISSION -> requestPermission(
                    json,
                    DefaultInvokeCallback(
                        index,
                        REQUEST_PERMISSION
                    )
                )
                SHOW_USER_AGREEMENT -> showUserAgreement(
                    DefaultInvokeCallback(index, SHOW_USER_AGREEMENT)
                )
                SHOW_USER_AGREEMENT_WITH_PARAMETERS -> showUserAgreementWithParams(
                    json,
                    DefaultInvokeCallback(index, SHOW_USER_AGREEMENT_WITH_PARAMETERS)
                )
                CHECK_NOTIFICATION_PERMISSION -> checkNotificationPermission(
                    DefaultInvokeCallback(
                        index,
                        CHECK_NOTIFICATION_PERMISSION
                    )
                )
                OPEN_NOTIFICATION_SETTING -> openNotificationSetting()
                SHOW_NOTIFICATION -> showNotification(json)
                DEL_NOTIFICATION -> deleteNotification(json)
                SHOW_CONSENT_BANNER -> showConsentBanner(
                    jsonParams.optString(SHOW_CONSENT_BANNER_PARAM_LEVEL),
                    DefaultInvokeCallback(index, SHOW_CONSENT_BANNER)
                )
                REQUEST_HEADSET_BLUETOOTH_PERMISSION -> requestHeadSetPermission(
                    DefaultInvokeCallback(index, REQUEST_HEADSET_BLUETOOTH_PERMISSION)
                )
                REQUEST_MULTI_PERMISSION -> requestMultiPermission(
                    json,
                    DefaultInvokeCallback(index, REQUEST_MULTI_PERMISSION)
                )
                else -> if (index >= 0) {
                    // An unknown name is reported with code -10 only for a non-negative index;
                    // with a negative index nothing is reported at all.
                    DefaultInvokeCallback(index, "").callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val json = params ?: ""
            val jsonParams = try {
                JSONObject(json)
            } catch (e: Exception) {
                JSONObject()
            }

            // Booleans come back as "true" or "false". An unknown name returns a JSON error whose
            // ret is the string "-10", while invoke reports the integer -10.
            return when (functionName) {
                IS_TAPTAP_INSTALLED -> isTapTapInstalled().toString()
                IS_PERMISSION_OPEN -> isPermissionOpen(json).toString()
                IS_NOTIFICATION_OPEN -> isNotificationOpen().toString()
                GET_DISK_FREE_SPACE -> getDiskFreeSpace().toString()
                // The params string is passed along, but headSetBluetoothPermissionOpen below
                // never reads it.
                IS_HEADSET_BLUETOOTH_PERMISSION_OPEN -> headSetBluetoothPermissionOpen(json).toString()
                IS_MULTI_PERMISSION_OPEN -> isMultiPermissionOpen(json).toString()
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
                }
            }
        }

    }


    fun openUrl(params: String?) {
        LaunchHandler.getInstance().openUrl(params)
    }

    fun isTapTapInstalled(): Boolean {
        return LaunchHandler.getInstance().isTapTapInstalled
    }

    /**
     * On success the callback gets an empty string. On failure it gets code -1 and the toString of
     * whatever the error lambda receives.
     */
    fun openTapTapLink(params: String?, callback: IInvokeCallback) {
        LaunchHandler.getInstance().openTapTapLink(
            params,
            { callback.callbackSuccess("") },
            { callback.callback(-1, it.toString()) }
        )
    }

    override fun setGlobalAutoTest(params: String?) {
        LaunchHandler.getInstance().setGlobalAutoTest(params)
    }

    /**
     * Together with the next two overrides, this passes auto-test mocking queries straight to
     * LaunchHandler, which holds the global auto-test state.
     */
    override fun needMockFunction(invokeFuncName: String?): Boolean {
        return LaunchHandler.getInstance().needMockFunction(invokeFuncName)
    }

    override fun mockFunctionDueAutoTest(invokeFuncName: String?, index: Int, isInvokeReturn: Boolean): String? {
        return LaunchHandler.getInstance().mockFunctionDueAutoTest(invokeFuncName, index, isInvokeReturn)
    }

    override fun isGlobalAutoTest(): Boolean {
        return LaunchHandler.getInstance().globalAutoTest
    }

    /**
     * Kotlin's String?.toBoolean is true only for "true", ignoring case, so null, "1" or "yes" all
     * clear the flag; nothing happens if the user-agreement module is absent.
     */
    fun enableAutoTest(params: String?) {
        ComboInternal.uaInternal()?.skipFlag = params.toBoolean()
    }

    fun enableUiAutoTest(params: String?) {
        LaunchHandler.getInstance().addHeaderForUiTest(params.toBoolean())
    }

    /**
     * The same toBoolean rule as enableAutoTest applies; a missing OAID module makes this a no-op.
     */
    fun enableOAID(params: String?) {
        ComboInternal.oaidInternal()?.enable = params.toBoolean()
    }

    fun isPermissionOpen(params: String?): Boolean {
        return LaunchHandler.getInstance().isPermissionOpen(params)
    }

    fun requestPermission(params: String?, callback: IInvokeCallback) {
        LaunchHandler.getInstance().requestPermission(params, callback)
    }

    fun isMultiPermissionOpen(params: String?): Boolean {
        return LaunchHandler.getInstance().isMultiPermissionOpen(params)
    }

    fun requestMultiPermission(params: String?, callback: IInvokeCallback) {
        LaunchHandler.getInstance().requestMultiPermission(params, callback)
    }

    fun isNotificationOpen(): Boolean {
        // Without a current activity the result is false, the same as notifications being
        // disabled.
        val activity = SDKConfig.getInstance().activity ?: return false
        return NotificationManagerCompat.from(activity).areNotificationsEnabled()
    }

    fun checkNotificationPermission(callback: IInvokeCallback) {
        // A missing activity reports -1 with an empty message, which the caller cannot tell apart
        // from notifications being off.
        val activity = SDKConfig.getInstance().activity ?: return callback.callback(-1, "")
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            callback.callbackSuccess("")
        } else {
            callback.callback(-1, "")
        }
    }

    fun getDiskFreeSpace(): String {
        // Gives the free bytes on primary external storage as a decimal string, e.g. "1073741824"
        // for 1 GiB. File.freeSpace yields 0 when the path does not exist.
        return Environment.getExternalStorageDirectory().freeSpace.toString()
    }

    fun openNotificationSetting() {
        LaunchHandler.getInstance().openNotificationSetting()
    }

    fun showNotification(params: String?) {
        LaunchHandler.getInstance().showNotification(params)
    }

    fun deleteNotification(params: String?) {
        LaunchHandler.getInstance().delNotification(params)
    }

    fun showUserAgreement(callback: IInvokeCallback) {
        // If the user-agreement module is null, show is never called and the callback never fires.
        ComboInternal.uaInternal()?.show(object : IUAModule.IUACallback {
            override fun onResult(code: Int, message: String?) {
                // The module's result code is passed through as is; a null message becomes "".
                callback.callback(code, message ?: "")
            }
        })
    }

    fun showUserAgreementWithParams(params: String?, callback: IInvokeCallback) {
        ComboInternal.uaInternal()
            ?.showWithParams(params!!, object : IUAModule.IUACallback {
                override fun onResult(code: Int, message: String?) {
                    callback.callback(code, message ?: "")
                }
            })
    }

    override fun headSetBluetoothPermissionOpen(params: String?): Boolean {
        // A missing headset module reports false rather than an error.
        return ComboInternal.headsetBlueToothModuleInternal()?.headSetBluetoothPermissionOpen()
            ?: false
    }

    override fun requestHeadSetPermission(callback: IInvokeCallback) {
        // The elvis branch runs only when the module is null, and replies with the plain text "3"
        // instead of a coded result.
        ComboInternal.headsetBlueToothModuleInternal()?.requestHeadSetPermission(callback)
            ?: callback.callbackPlainText(3.toString())
    }

    /**
     * The guards run in order: oversea config, ad module present, level non-empty. The first one
     * that fails reports -1 with its reason. Only when all pass does the original callback go to
     * checkAndShowConsentBanner, which then owns the reply.
     */
    override fun showConsentBanner(level: String?, callback: IInvokeCallback) {
        val invokeCallback = { message: String -> callback.callback(-1, message) }
        if (!ConfigCenter.currentConfig().isOversea()) {
            invokeCallback("not oversea")
            return
        }
        val adModuleInternal =
            ComboInternal.adReportInternal()
        if (adModuleInternal == null) {
            invokeCallback("adModule is null")
            return
        }
        if (level.isNullOrEmpty()) {
            invokeCallback("level is null or empty")
            return
        }
        adModuleInternal.checkAndShowConsentBanner(level, callback)
    }

    /**
     * These interface hooks are empty, so no setup or call order is needed before Dispatcher can
     * be used.
     */
    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

}
