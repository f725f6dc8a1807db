package com.landaRen.sdk.webview.entity.event;

/**
 * Told to the page when the soft keyboard closes.
 */
public class KeyboardDownEvent {
    private final String event = "keyboard_down";
}
