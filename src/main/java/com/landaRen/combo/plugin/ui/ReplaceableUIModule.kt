/*
 * Module entry point for the replaceable UI. init installs the SDK's default Toast, Confirm and
 * LoadingToast events. The Dispatcher routes two string-named calls from the game: one registers a
 * game-drawn UI as a BridgeProxyUIEvent, and the other triggers an element's action on it. Results
 * of an action flow back through a DefaultInvokeCallback bound to the caller's request index.
 */
package com.landaren.combo.plugin.ui

import android.app.Application
import android.text.TextUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.torvinor.module.platform.ConfirmUIEvent
import com.torvinor.module.platform.LoadingToastUIEvent
import com.torvinor.module.platform.ToastUIEvent
import org.json.JSONObject
import java.util.Observer

object ReplaceableUIModule : IComboModuleInterfaceRoot {
    object InvokeName {
        const val DO_ACTION = "plugin_do_action"
        const val REGISTER_PLUGIN_UI = "plugin_register"
    }
    object ParamsConst {
        const val DO_ACTION_PARAMS = "action_params"
        const val DO_ACTION_INDEX = "action_index"
        const val REGISTER_PLUGIN_UI_NAME = "event_name"
    }

    /**
     * The "plugin" calls: the game registers a UI it draws itself, and reports a used element by
     * its action index; only the action answers.
     */
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            // Missing or malformed params fall back to an empty object, so every lookup below
            // returns its default instead of throwing.
            val json = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            // optString gives an empty string for a missing key, and it is turned into null here
            // so both handlers can reject it.
            val uiName = json.optString(ParamsConst.REGISTER_PLUGIN_UI_NAME).ifEmpty { null }
            // The prefix is added back before matching, e.g. functionName register becomes
            // plugin_register; unknown names are answered at once with code -10.
            when ("plugin_$functionName") {
                InvokeName.REGISTER_PLUGIN_UI -> registerPluginUIForInvoke(uiName)
                InvokeName.DO_ACTION -> doActionForInvoke(
                    uiName,
                    json.optInt(ParamsConst.DO_ACTION_INDEX),
                    json.optString(ParamsConst.DO_ACTION_PARAMS),
                    DefaultInvokeCallback(index, InvokeName.DO_ACTION)
                )
                else -> DefaultInvokeCallback(index, "")
                    .callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // Synchronous calls are not supported; every name gets the same -10 reply as JSON.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }

    fun doActionForInvoke(uiName: String?, index: Int, params: String?, callback: IInvokeCallback) {
        if (null == uiName) {
            LogUtils.e("ui_event didn't receive ui event name from unity")
            return
        }
        // Indexes handed out by ProxyElementsManager start at 1, so this check also catches a
        // missing action_index, which optInt reads as 0.
        if (0 >= index) {
            LogUtils.e("ui_event action index <= 0, skip invoke")
            return
        }

        // Throws if the name was never registered, and the cast fails if the event under that name
        // is not a game-registered proxy, such as an SDK default.
        val userInterface = ReplaceableUIManager.getInterfaceEvent(uiName) as BridgeProxyUIEvent
        userInterface.invokeWithActionIndex(
            index,
            if (TextUtils.isEmpty(params)) "{}" else params,
            callback
        )
    }

    fun registerPluginUIForInvoke(uiName: String?) {
        if (null == uiName) {
            LogUtils.e("ui_event didn't receive ui event name from unity")
            return
        }

        // A new proxy is created on each call, and registerInterfaceImpl moves onto it the
        // elements and listener of the event it replaces.
        ReplaceableUIManager.registerInterfaceImpl(BridgeProxyUIEvent(uiName))
    }

    override fun init(context: Application) {
        LifecycleManager.registerActivityObserver(Observer { _, _ -> })
        // The SDK's own Toast, Confirm and LoadingToast, until the game registers its own.
        ReplaceableUIManager.registerDefaultInterfaceImpl(ToastUIEvent("Common.Toast"))
        ReplaceableUIManager.registerDefaultInterfaceImpl(ConfirmUIEvent("Common.Confirm"))
        ReplaceableUIManager.registerDefaultInterfaceImpl(
            LoadingToastUIEvent("Common.LoadingToast", DefaultElementsManager("Common.LoadingToast"))
        )
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }
}
