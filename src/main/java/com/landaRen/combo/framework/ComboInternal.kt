/*
 * Routes string-named calls to module dispatchers through an ordered interceptor chain, and sends
 * results back over a transfer bridge through a second chain. invoke moves to the main thread,
 * parses the name into an InvokePath and hands the first interceptor an Invocation holding the
 * whole list and start position 0. The default dispatching interceptors added in init stay last
 * because every registration inserts just before them. invokeReturn bypasses the chain and answers
 * synchronously with a JSON string, and the accessors cast ModulesManager.loadModule results to
 * module interfaces.
 */
package com.landaren.combo.framework

import android.os.Handler
import android.os.Looper

import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.base.Invocation
import com.landaren.combo.base.InvokePath
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.interf.IAdReportInternal
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IHeadsetBluetoothModuleInternal
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.IOaidModuleInternal
import com.landaren.combo.interf.IPushModuleInternal
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.combo.interf.IWebViewModule

import org.json.JSONObject

object ComboInternal {

    /**
     * Both lists hold the default handler from init as their last element, which the register
     * methods rely on when inserting at size - 1.
     */
    private val invokeInterceptors = ArrayList<IInvokeInterceptor>()
    private val callbackInterceptors = ArrayList<ICallbackInterceptor>()
    /**
     * The Handler is built on first use.
     */
    private val mainHandler = lazy { Handler(Looper.getMainLooper()) }

    /**
     * Returns the live list rather than a copy, so changes made through it affect callback
     * dispatch.
     */
    internal fun getCallbackInterceptors() = callbackInterceptors

    init {
        // The default dispatching interceptors always stay last in their lists
        invokeInterceptors.add(object : IInvokeInterceptor {
            // Looks up the dispatcher by module name; for an unknown module it only logs, so the
            // call is dropped with no result sent back.
            override fun intercept(invocation: Invocation) {
                val invokePath = invocation.invokePath
                val dispatcher = ModulesManager.dispatchers()[invokePath.moduleName]
                if (dispatcher == null){
                    LogUtils.e("combo_invoke cannot found module:" + invokePath.moduleName)
                }
                dispatcher?.invoke(
                    invokePath.methodName,
                    invokePath.params,
                    invokePath.index
                )

            }
        })

        callbackInterceptors.add(object : ICallbackInterceptor {
            override fun intercept(invokeResult: InvokeResult) {
                // The inner map is serialized to a string and stored under "data", so the message
                // carries JSON nested as a string inside the outer object.
                val dataObj = JSONObject()
                val dataMap = HashMap<String, Any?>()
                dataMap["ret"] = invokeResult.returnCode
                dataMap["msg"] = invokeResult.returnMessage
                dataMap["data"] = invokeResult.data ?: Any()
                // JSONObject.putOpt skips the key when the value is null.
                dataObj.putOpt("index", invokeResult.invokeIndex)
                dataObj.putOpt("data", GsonUtils.toString(dataMap))

                // Sends the payload to a fixed receiver and method name over whichever bridge the
                // factory loads.
                TransferBridgeFactory.loadITransferBridge().sendMessage(
                    "MiHoYoSDK",
                    "OnGetInvokeResponse",
                    dataObj.toString()
                )
            }

        })
    }

    fun invoke(invokeFuncName: String?, params: String?, index: Int) {

        // Off the main thread the same call is re-posted to the main looper and this pass returns,
        // so interceptors and dispatchers only run on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            getMainHandler().post {
                invoke(invokeFuncName, params, index)
            }
            return
        }
        // A null name is logged and dropped without any callback.
        if (invokeFuncName == null) {
            LogUtils.e("combo_invoke invoke name == null")
            return
        }

        // 分发
        val path: InvokePath =
            InvokePath.fromPath(
                invokeFuncName,
                params ?: "",
                index
            )

        LogUtils.d("combo_invoke invoke: " + invokeFuncName + "[" + params + "] " + index)
        SDKInternalTracer.reportInvoke(index, invokeFuncName, params ?: "")
        invokeInterceptors[0].intercept(Invocation(path, invokeInterceptors, 0))
    }


    /**
     * Unlike invoke, this runs on the caller's thread and uses no interceptors.
     */
    fun invokeReturn(invokeFuncName: String?, params: String?): String {
        if (invokeFuncName == null) {
            LogUtils.e("combo_invoke invoke name == null")
            // The error JSON carries ret as the string "-10", and the template prints the null
            // name as "null".
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $invokeFuncName found in combo.\"}"
        }

        // 分发
        val path: InvokePath =
            InvokePath.fromPath(
                invokeFuncName,
                params
            )
        val dispatcher = ModulesManager.dispatchers()[path.moduleName]

        return if (dispatcher == null) {
            LogUtils.e("combo_invoke cannot found module:" + path.moduleName)
            "{\"ret\":\"-10\",\"msg\":\"no such method: $invokeFuncName found in combo.cannot found module ${path.moduleName}\"}"
        } else {
            // The tracer is told after dispatch, with the returned string.
            dispatcher.invokeReturn(
                path.methodName,
                path.params
            ).also { SDKInternalTracer.reportInvokeReturn(invokeFuncName, params, it) }
        }
    }


    // 渠道号登录模块
    fun accountChannelInternal() =
        ModulesManager.loadModule("login") as IChannelModule

    // User Agreement模块
    fun uaInternal() =
        ModulesManager.loadModule("user_agreement") as IUAModuleInternal?

    // 推送模块
    fun pushInternal() =
        ModulesManager.loadModule("push") as IPushModuleInternal?

    // 通知模块
    fun noticeInternal() =
        ModulesManager.loadModule("notice") as INoticeInternal?

    // web view 模块
    fun webViewInternal() =
        ModulesManager.loadModule("webview") as IWebViewModule?

    // share 模块
    fun shareInternal() =
        ModulesManager.loadModule("share") as IShareModule?

    // info 模块
    fun info() =
        ModulesManager.loadModule("info") as IInfoModule

    // 初始化分发
    fun initDispatchModule() =
        ModulesManager.loadModule("all") as IInitDispatchModule

    /**
     * Accessors cast with as X? return null when no module loads, while accountChannelInternal,
     * info and initDispatchModule cast to non-null types and throw instead.
     */
    fun launchInternal() =
        ModulesManager.loadModule("launch") as ILaunchModuleInternal?

    fun oaidInternal() =
        ModulesManager.loadModule("oaid") as IOaidModuleInternal?

    fun headsetBlueToothModuleInternal() =
        ModulesManager.loadModule("headset_bluetooth") as IHeadsetBluetoothModuleInternal?

    fun adReportInternal() =
        ModulesManager.loadModule("ad_report") as IAdReportInternal?

    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        // Inserting before the last element keeps the default last and runs interceptors in
        // registration order: with [A, default], registering B gives [A, B, default].
        invokeInterceptors.add(invokeInterceptors.size - 1, interceptor)
    }

    /**
     * Wraps the lambda so it fits the same insert-before-default rule.
     */
    fun registerInvokeInterceptor(interceptor: (invocation: Invocation) -> Unit) {
        invokeInterceptors.add(invokeInterceptors.size - 1, object : IInvokeInterceptor {
            override fun intercept(invocation: Invocation) {
                interceptor(invocation)
            }
        })
    }

    /**
     * Same ordering rule as invoke interceptors, keeping the bridge-sending interceptor last.
     */
    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        callbackInterceptors.add(callbackInterceptors.size - 1, interceptor)
    }

    fun registerCallbackInterceptor(interceptor: (invokeResult: InvokeResult) -> Unit) {
        callbackInterceptors.add(
            callbackInterceptors.size - 1,
            object : ICallbackInterceptor {
                override fun intercept(invokeResult: InvokeResult) {
                    interceptor(invokeResult)
                }
            }
        )
    }


    /**
     * Forces the lazy Handler on the first off-main-thread invoke.
     */
    private fun getMainHandler() = mainHandler.value
}
