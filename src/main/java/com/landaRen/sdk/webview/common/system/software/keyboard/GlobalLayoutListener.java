package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Measures the soft keyboard from the window's visible frame at each layout: a gap of more than a
 * quarter of the root view's height at the bottom is the keyboard. Only changes are told.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final OnKeyboardChangedListener listener;
    private int keyboardHeight;

    public GlobalLayoutListener(View view, OnKeyboardChangedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int rootHeight = view.getRootView().getHeight();
        int height = rootHeight - rect.bottom;
        if (height > rootHeight / 4) {
            if (height != keyboardHeight) {
                keyboardHeight = height;
                listener.onChange(true, height, rect.width(), rect.bottom);
            }
        } else if (keyboardHeight != 0) {
            keyboardHeight = 0;
            listener.onChange(false, 0, rect.width(), rect.bottom);
        }
    }
}
