package com.landaRen.sdk.webview.entity.event;

/**
 * Told to the page when the soft keyboard opens; height in dp.
 */
public class KeyboardUpEvent {
    private final String event = "keyboard_up";
    private final int height;

    public KeyboardUpEvent(int height) {
        this.height = height;
    }
}
