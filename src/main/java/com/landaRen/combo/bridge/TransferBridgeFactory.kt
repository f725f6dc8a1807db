package com.landaren.combo.bridge

import com.unity3d.player.UnityPlayer

/**
 * The way from the SDK to the game: every message goes to the engine's UnitySendMessage.
 */
interface ITransferBridge {
    fun sendMessage(gameObject: String, methodName: String, message: String)
}

object TransferBridgeFactory {
    private val unityBridge = object : ITransferBridge {
        override fun sendMessage(gameObject: String, methodName: String, message: String) {
            UnityPlayer.UnitySendMessage(gameObject, methodName, message)
        }
    }

    fun loadITransferBridge(): ITransferBridge = unityBridge
}
