package com.torvinor.support.basewebview;

import android.webkit.WebView;

/**
 * Told each time the page's load progress changes (0 to 100).
 */
public interface ProgressCallback {
    void onProgressChanged(WebView view, int newProgress);
}
