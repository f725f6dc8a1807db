/*
 * Named web views live in one static map in insertion order. The map is read and written by the
 * posted work and also by direct callers. init, load, show and close each post to the main looper.
 * A load queued right after init therefore finds the holder that init stored, because the handler
 * runs posts in order. get, remove, contains and getNameByWebView are not posted; they touch the
 * map on the calling thread. WebViewActivity.onCreate uses get, and JsBridge.postMessage calls
 * getNameByWebView from runOnUiThread.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's named web views. The engine calls these statics from its own thread; the work runs on
 * the main thread in call order. A name the registry does not hold is ignored.
 */
public class MiHoYoWebview {
    public interface Listener {
        void onPageFinish();
    }

    public static Listener listener;
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, ContentWebViewHolder> holders = new LinkedHashMap<>();

    public static void init(final Activity activity, final String name) {
        mMainHandler.post(() -> {
            // A second init under the same name keeps the first holder and its activity; the new
            // activity is ignored.
            if (!holders.containsKey(name)) {
                holders.put(name, new ContentWebViewHolder(activity, name));
            }
        });
    }

    public static void load(final String name, final String url) {
        mMainHandler.post(() -> {
            ContentWebViewHolder holder = get(name);
            if (holder != null) {
                holder.load(url);
            }
        });
    }

    public static void show(final String name) {
        mMainHandler.post(() -> {
            ContentWebViewHolder holder = get(name);
            if (holder != null) {
                holder.show();
            }
        });
    }

    public static void close(final String name) {
        mMainHandler.post(() -> {
            ContentWebViewHolder holder = get(name);
            if (holder != null) {
                holder.close();
            }
        });
    }

    /**
     * Gives null for a name that was never registered or was removed.
     */
    public static ContentWebViewHolder get(String name) {
        return holders.get(name);
    }

    public static void remove(String name) {
        holders.remove(name);
    }

    public static boolean contains(String name) {
        return holders.containsKey(name);
    }

    /**
     * Scans every holder and compares the WebView by reference. The first match gives its name; it
     * returns null when no match is found or when a holder has no content view yet.
     */
    public static String getNameByWebView(WebView webView) {
        for (Map.Entry<String, ContentWebViewHolder> entry : holders.entrySet()) {
            ContentWebView contentWebView = entry.getValue().getContentWebView();
            if (contentWebView != null && contentWebView.getWebView() == webView) {
                return entry.getKey();
            }
        }
        return null;
    }
}
