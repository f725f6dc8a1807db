package com.torvinor.module.push.impl

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.torvinor.module.push.BasePushModuleImpl
import com.torvinor.module.push.PushModule

/**
 * The push module of the "push" marker. Its dispatcher hands push_* to the legacy PushModule, so
 * both call paths reach PushImpl and are answered as PushImpl answers, under the function's name.
 */
object JPushPush : BasePushModuleImpl() {
    /** PushImpl's tag requests waiting for their result, by sequence (read by JPushReceiver). */
    val tagQueue get() = PushImpl.instance.tagQueue

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    object Dispatcher : IComboDispatcher {
        private val functions = setOf(
            "set_alias", "delete_alias", "add_local_notification", "remove_local_notification",
            "clear_local_notification", "set_tags", "add_tags", "delete_tags", "clean_tags",
            "get_all_tags", "check_tag_bind_state"
        )

        override fun invoke(functionName: String, params: String?, index: Int) {
            if (functionName in functions) {
                PushModule.instance.invoke("push_$functionName", params)
            } else if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }
}
