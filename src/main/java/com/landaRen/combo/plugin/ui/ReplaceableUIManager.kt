/*
 * Process-wide registry that maps each interface id to the event currently in charge of it. The
 * SDK shows and closes screens by id, and the game can replace a default with its own
 * implementation. Show and close ignore unregistered ids, but getInterfaceEvent throws for them.
 */
package com.landaren.combo.plugin.ui

import java.util.concurrent.ConcurrentHashMap

object ReplaceableUIManager {
    private val uiCallbacks: ConcurrentHashMap<String, AbstractComboUIEvent<out IUILifecycle>> = ConcurrentHashMap()

    var hasRegisterPluginUi: Boolean = false

    //SDK内部调用，打开对应event
    fun showUserInterface(interfaceId: String) {
        uiCallbacks[interfaceId]?.showUI()
    }

    //SDK内部调用，关闭对应event
    fun closeUserInterface(interfaceId: String) {
        uiCallbacks[interfaceId]?.closeUI()
    }

    //已封装好，若用户有自定义Toast需求则可自动调用接口
    fun showToast(message: String) {
        // getInterfaceEvent throws here if no Common.Toast event is registered, so the silent null
        // check on showUI below is never the first to meet a missing id.
        getInterfaceEvent("Common.Toast").elementsManager()
            .registerElement(
                ComboElementFactory.baseElement(
                    "Common.Toast.Notice",
                    { _, _ -> },
                    message,
                    true,
                    ""
                )
            )
        uiCallbacks["Common.Toast"]?.showUI()
    }

    //已封装好，若用户有自定义Loading需求则可自动调用接口
    fun showToastWithLoading(message: String) {
        getInterfaceEvent("Common.LoadingToast").elementsManager()
            .registerElement(
                ComboElementFactory.baseElement(
                    "Common.LoadingToast.Notice",
                    { _, _ -> },
                    message,
                    true,
                    ""
                )
            )
        uiCallbacks["Common.LoadingToast"]?.showUI()
    }

    fun closeToastWithLoading() {
        uiCallbacks["Common.LoadingToast"]?.closeUI()
    }

    //供插件设置用户行为接口
    fun registerInterfaceImpl(userInterface: AbstractComboUIEvent<in IUILifecycle>) {
        hasRegisterPluginUi = true
        val eventId = userInterface.interfaceId
        // Elements and the activity listener of the previous event are carried into the new one,
        // so a replacement keeps what the SDK already set up. Copied ids must suit the new
        // manager; for a BridgeProxyUIEvent that means the interface-id prefix.
        val oldEvent = uiCallbacks[eventId]
        if (null != oldEvent) {
            val elements = oldEvent.elementsManager().elements()
            val elementsManager = userInterface.elementsManager()
            for (element in elements) {
                elementsManager.registerElement(element)
            }
        }
        userInterface.activityLikeListener = oldEvent?.activityLikeListener
        uiCallbacks[eventId] = userInterface
    }

    fun registerDefaultInterfaceImpl(defaultEvent: AbstractComboUIEvent<out IUILifecycle>) : IElementsManager{
        val eventId = defaultEvent.interfaceId
        val oldEvent = uiCallbacks[eventId]
        if (null == oldEvent) {
            uiCallbacks[eventId] = defaultEvent
        } else {
            // A game-registered proxy keeps priority over a default that arrives later: the proxy
            // only takes the default's listener, and the caller gets the proxy's manager to
            // register into.
            if (oldEvent is BridgeProxyUIEvent) {
                oldEvent.activityLikeListener = defaultEvent.activityLikeListener
                return oldEvent.elementsManager()
            } else {
                uiCallbacks[eventId] = defaultEvent
            }
        }
        return defaultEvent.elementsManager()
    }

    fun getInterfaceEvent(interfaceId: String): AbstractComboUIEvent<out IUILifecycle> {
        return uiCallbacks[interfaceId]
            ?: throw RuntimeException("cannot found registered ui event named: $interfaceId")
    }
}
