/*
 * Sends named events out through a transfer bridge. Each public overload turns its arguments into
 * one param string. notifyInternal then wraps the event name and that string in a single JSON
 * object, logs it, reports it to the tracer and sends it as a message.
 */
package com.landaren.combo.framework

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.bridge.TransferBridgeFactory
import org.json.JSONObject

object InvokeNotify {

    fun notify(notifyEventName: String, singleProperty: String) {
        notifyInternal(notifyEventName, singleProperty)
    }

    fun notify(notifyEventName: String, data: Map<String, Any?>) {
        notify(notifyEventName, *(data.map { Pair(it.key, it.value) }).toTypedArray())
    }

    fun notify(notifyEventName: String, vararg data: Pair<String, Any?>) {
        val param = JSONObject()
        data.forEach {
            // putOpt skips any pair whose key or value is null, so notify("e", "a" to null) sends
            // a param of "{}".
            param.putOpt(it.first, it.second)
        }
        notifyInternal(notifyEventName, param.toString())
    }


    private fun notifyInternal(notifyEventName: String, param: String) {
        val notifyParam = JSONObject()
        notifyParam.putOpt("event", notifyEventName)
        // param is stored as a string, so the JSON built by the pair overloads arrives as an
        // escaped string inside the outer object, not as a nested object.
        notifyParam.putOpt("param", param)
        LogUtils.d("combo_invoke send OnNotificationCallback callback to Unity: $notifyEventName [$param]")
        SDKInternalTracer.reportNotify(notifyParam.toString())
        TransferBridgeFactory.loadITransferBridge().sendMessage(
            "MiHoYoSDK",
            "OnNotificationCallback",
            notifyParam.toString()
        )
    }
}
