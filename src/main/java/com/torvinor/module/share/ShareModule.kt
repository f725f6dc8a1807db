/*
 * Singleton share module behind IShareModule. Share requests go to ShareHandler.instance, and game
 * init hands the application context to that same handler. The overload taking an IInvokeCallback
 * wraps it in an IShareCallback, so results flow back through the generic invoke path. The nested
 * Dispatcher turns string function names from the bridge into these calls. The remaining
 * lifecycle, language and environment hooks do nothing.
 */
package com.torvinor.module.share

import android.app.Application
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IShareModule

object ShareModule : IShareModule {

    override fun init(context: Application) {

    }

    /**
     * This adapts the bridge callback to the share callback, passing code, message and data pairs
     * through unchanged. If invokeCallback is null, the result is silently dropped.
     */
    fun share(params: String?, invokeCallback: IInvokeCallback?) {
        this.share(
            params,
            object : IShareModule.IShareCallback {
                override fun onShareResult(
                    code: Int,
                    msg: String,
                    vararg data: Pair<String, Any?>
                ) {
                    invokeCallback?.callback(code, msg, *data)
                }
            })
    }

    override fun share(params: String?, callback: IShareModule.IShareCallback?) {
        ShareHandler.instance.share(params, callback)
    }

    override fun onGameInit() {
        // ShareHandler is set up on game init, not in init, using the global application context.
        ShareHandler.instance.appOnCreate(ComboApplication.getContext())
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun onGameExit() {
    }

    override fun setLanguage(lang: String) {
    }

    override fun setEnvironment(env: Int) {
    }


    object Dispatcher : IComboDispatcher {
        /**
         * index identifies the caller's callback. An unknown function name is answered with code
         * -10 only when index is zero or greater.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become an empty string, which is what reaches share.
            val jsonStr = params ?: ""
            when (functionName) {
                "share" -> {
                    // This goes to the IInvokeCallback overload of the outer object, with the
                    // callback tagged "share".
                    share(
                        jsonStr,
                        DefaultInvokeCallback(
                            index,
                            "share"
                        )
                    )
                }
                else -> {
                    if (index >= 0) {
                        DefaultInvokeCallback(
                            index,
                            ""
                        ).callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }

        }

        /**
         * No function is handled here, so every name gets an error JSON. Its ret is the string
         * "-10", and the message names the Dispatcher class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                else -> """{"ret":"-10","msg":"no such method: $functionName found in ${javaClass.name}"}"""
            }
        }
    }
}
