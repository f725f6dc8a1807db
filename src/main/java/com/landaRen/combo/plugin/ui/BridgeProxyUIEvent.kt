/*
 * Stands in for a screen that the game draws instead of the SDK. show, close and updateUI
 * serialise the registered elements to JSON with Gson and hand that text to UIEventNotify. Each
 * registered element is wrapped in a proxy that carries a numeric action index. The game reports a
 * use of an element by that index, and invokeWithActionIndex turns it back into the element's
 * invocation. The proxy manager's id-to-proxy map serves both directions.
 */
package com.landaren.combo.plugin.ui

import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

//桥接交互行为的代理事件，需要将具体的UI展示转发给unity
class BridgeProxyUIEvent(interfaceId: String) : AbstractComboUIEvent<IUILifecycle>(
    interfaceId, ProxyElementsManager(interfaceId)
) {

    //桥接方法，用于Unity调用
    fun invokeWithActionIndex(action: Int, params: String?, callback: IInvokeCallback) {
        // The index is the one sent out as action_index; an unknown index is only logged, and the
        // callback is not answered.
        val invoker = proxyElementsManager().findInvocationByActionIndex(action)
        if (invoker == null) {
            LogUtils.e("ui_event didn't find invocation with index:$action")
            return
        }
        // Null params become an empty JSON object; a string that is not JSON makes the JSONObject
        // constructor throw.
        invoker(JSONObject(params ?: "{}"), InvokeWithActionIndexCallback(callback))
    }

    override fun show() {
        UIEventNotify.notifyShowEvent(proxyElementsManager().toTransferMessage())
    }

    override fun close() {
        UIEventNotify.notifyHideEvent(proxyElementsManager().toTransferMessage())
    }

    override fun updateUI(elements: List<ComboElement>) {
        UIEventNotify.notifyUpdateEvent(proxyElementsManager().toTransferMessage(elements))
    }

    private fun proxyElementsManager() = (elementsManager() as ProxyElementsManager)

    private class ProxyElementsManager(private val interfaceId: String) : IElementsManager {
        // Action indexes start at 1 and rise with each registration, so doActionForInvoke can
        // reject 0 or less. Registering an id again gives it a new index and replaces the old
        // proxy.
        private val idGenerator = AtomicInteger(1)
        private val elements: ConcurrentHashMap<String, ProxyComboElement> = ConcurrentHashMap()

        override fun registerElement(element: ComboElement) {
            // Element ids must begin with the interface id, e.g. Common.Toast.Notice under
            // Common.Toast; any other id throws.
            if (!element.id.startsWith(interfaceId)) {
                throw RuntimeException("the added element[${element.id}] does not belong to UI[$interfaceId]")
            }
            elements[element.id] =
                ProxyComboElement(idGenerator.getAndIncrement(), element)
        }

        override fun getElement(elementId: String): ComboElement {
            return elements[elementId] ?: throw RuntimeException("cannot found.")
        }

        override fun elements(): List<ComboElement> {
            // Always empty, so when ReplaceableUIManager replaces this event there are no elements
            // to copy across.
            return emptyList()
        }

        fun findInvocationByActionIndex(index: Int): ((JSONObject, INormalCallback) -> Unit)? {
            return elements.values.firstOrNull { it.actionId == index }?.invocation
        }

        fun toTransferMessage(): String {
            return TransferModel().apply {
                this.uiName = interfaceId
                this@ProxyElementsManager.elements.entries.forEach {
                    this.elements.add(it.value)
                }
            }.let {
                GsonUtils.toString(it)
            }
        }

        fun toTransferMessage(elementsNeedUpdate: List<ComboElement>): String {
            return TransferModel().apply {
                this.uiName = interfaceId
                elementsNeedUpdate.forEach {
                     // Only elements that are already registered are sent. The stored proxy is
                     // updated in place, so later show messages carry the new values too.
                     this@ProxyElementsManager.elements[it.id]?.let { proxy ->  // 屏蔽不存在的元素
                         proxy.invocation = it.invocation
                         proxy.text = it.text
                         proxy.visible = it.visible
                         proxy.hintText = it.hintText
                         proxy.isChecked = it.isChecked
                         this.elements.add(proxy)
                     }
                }
            }.let {
                GsonUtils.toString(it)
            }
        }

        private class TransferModel {
            /**
             * These field names, together with those on ProxyComboElement, form the message layout
             * the game reads.
             */
            @SerializedName("event_name")
            var uiName: String = ""

            @SerializedName("element_data")
            val elements = arrayListOf<ComboElement>()
        }
    }

    private class ProxyComboElement(
        @SerializedName("action_index")
        val actionId: Int,
        realComboElement: ComboElement
    ) : ComboElement(realComboElement.id) {

        /**
         * Redeclared here to give these two fields the JSON names hint_text and is_check.
         */
        @SerializedName("hint_text")
        override var hintText: String? = null

        @SerializedName("is_check")
        override var isChecked: Boolean = false

        init {
            invocation = realComboElement.invocation
            text = realComboElement.text
            visible = realComboElement.visible
            hintText = realComboElement.hintText
            isChecked = realComboElement.isChecked
        }
    }

    /**
     * A getter, so each access builds a new presenter. Its lifecycle hooks do nothing, and only
     * the four listed ids skip UIStack tracing.
     */
    override val lifecyclePresenter: IUILifecycle
        get() = object : IUILifecycle {
            private val whiteList = setOf("Common.Toast", "Common.Loading", "Common.LoadingToast", "Login.SuccessTip")
            override fun needTraceUIStack() = !whiteList.contains(interfaceId)

            override fun onCreate() {
            }

            override fun onDestroy() {
            }
        }
}
