package com.landaRen.sdk.webview.common.system.software.keyboard;

/**
 * Told when the soft keyboard opens or closes: its height in px, and the width and bottom of the
 * window's visible part.
 */
public interface OnKeyboardChangedListener {
    void onChange(boolean isShow, int keyboardHeight, int width, int bottom);
}
