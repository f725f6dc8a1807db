/*
 * Looks up a bridge by the "type" field of a JSON message. Global bridges are built once and
 * returned as the same shared instance. Bridges added through register are cloned on each lookup.
 * Global names are checked first, so a registered bridge with the same name is never returned.
 */
package com.torvinor.support.basewebview.js

import android.text.TextUtils

import com.landaRen.support.utils.LogUtils

import org.json.JSONObject

object JsFactory {
    private val cacheBridge: MutableMap<String, BaseBridge> = LinkedHashMap()
    private val globalBridge: MutableMap<String, BaseBridge> = LinkedHashMap()

    init {
        globalBridge["getHTTPRequestHeaders"] = GetHttpHeaderBridge()
        globalBridge["getGameVolume"] = GetVolumeBridge()
    }

    /**
     * Global bridges are shared; registered bridges are cloned per call.
     */
    fun create(msg: String?): BaseBridge? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        try {
            val type = JSONObject(msg).optString("type")
            if (globalBridge.containsKey(type)) {
                return globalBridge[type]
            }
            if (cacheBridge.containsKey(type)) {
                return cacheBridge[type]?.clone()
            }
        } catch (e: Exception) {
            // Malformed JSON is logged here and falls through to the null return.
            LogUtils.e("Js bridge error , msg is $msg,error is $e")
        }
        return null
    }

    fun register(name: String, bridge: BaseBridge) {
        // Registering an existing name replaces the earlier bridge. The stored instance is only
        // used as the template for clones.
        cacheBridge[name] = bridge
    }

    fun remove(name: String) {
        cacheBridge.remove(name)
    }
}
