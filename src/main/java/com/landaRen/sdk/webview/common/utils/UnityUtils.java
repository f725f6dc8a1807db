package com.landaRen.sdk.webview.common.utils;

import com.landaren.combo.bridge.TransferBridgeFactory;

/**
 * Messages from a web view to the game object of the same name.
 */
public class UnityUtils {
    public static void sendUnityMessage(String gameObject, String method, String message) {
        TransferBridgeFactory.INSTANCE.loadITransferBridge().sendMessage(gameObject, method, message);
    }
}
