/*
 * Each constant holds the lowercase text found in the url query, and get() returns that text.
 * WebViewActivity compares the direction extra with LANDSCAPE.get().
 */
package com.landaRen.sdk.webview.constants;

/**
 * Values of a page url's window queries: win_direction, and win_mode or mode.
 */
public class Window {
    public enum WinDirection {
        LANDSCAPE("landscape"), PORTRAIT("portrait");

        private final String value;

        WinDirection(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    /**
     * Only fullscreen has a constant, so any other mode text matches nothing here.
     */
    public enum WindowMode {
        FULLSCREEN("fullscreen");

        private final String value;

        WindowMode(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }
}
