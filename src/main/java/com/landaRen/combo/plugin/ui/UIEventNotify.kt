/*
 * Forwards UI show, close and update events, each with a caller-supplied string payload, to the
 * bridge returned by TransferBridgeFactory. Each public method only picks one of three event names
 * and delegates to notifyInternal, which logs the send and passes the message on.
 */
package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.bridge.TransferBridgeFactory

/**
 * UI事件回调
 */
object UIEventNotify {

    /**
     * 通知UI界面显示
     */
    fun notifyShowEvent(params: String) {
        notifyInternal(UIEventNotify.EventName.SHOW_UI, params)
    }

    /**
     * 通知界面关闭
     */
    fun notifyHideEvent(params: String) {
        notifyInternal(UIEventNotify.EventName.CLOSE_UI, params)
    }

    /**
     * 通知界面更新
     */
    fun notifyUpdateEvent(params: String) {
        notifyInternal(UIEventNotify.EventName.ON_UPDATE_UI, params)
    }

    /**
     * 具体执行事件通知方法，sdk选择通知的通道，目前只有通知给Unity的逻辑
     */
    private fun notifyInternal(notifyEventName: String, params: String) {
        LogUtils.d("combo_invoke send UI event notify to Unity")
        // The bridge is looked up again on every call. Its arguments are a fixed receiver name,
        // then the event name, then the params passed through unchanged.
        TransferBridgeFactory.loadITransferBridge()
            .sendMessage("MiHoYoSDKUIEvent", notifyEventName, params)
    }

    /**
     * 事件名称配置
     */
    private object EventName {
        /**
         * These values are the event names the receiving side sees, so changing one changes what
         * it must match.
         */
        const val ON_UPDATE_UI = "OnUpdateUI"
        const val CLOSE_UI = "OnCloseUI"
        const val SHOW_UI = "OnShowUI"
    }
}
