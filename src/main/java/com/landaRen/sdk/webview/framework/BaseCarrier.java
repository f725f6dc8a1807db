package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;

/**
 * What shows a named web view over the game: a dialog or an activity of its own. The web view sits
 * in a full-screen frame that also holds full-screen video; back goes back in the page, then closes
 * the web view when the game allows it.
 */
public abstract class BaseCarrier {
    protected Activity activity;
    protected final boolean backEnabled;
    protected ContentWebView contentWebView;
    protected FrameLayout root;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    protected BaseCarrier(Activity activity, boolean backEnabled) {
        this.activity = activity;
        this.backEnabled = backEnabled;
    }

    public void setWebView(ContentWebView contentWebView) {
        this.contentWebView = contentWebView;
    }

    public abstract void show();

    public abstract void hide();

    public abstract void close();

    public void setFrame(GameFrame frame) {
        contentWebView.setFrame();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frame.width, frame.height);
        params.leftMargin = frame.x;
        params.topMargin = frame.y;
        contentWebView.setLayoutParams(params);
    }

    /** Puts the web view into a new full-screen frame of the given activity. */
    protected FrameLayout attach(Activity host) {
        contentWebView.setActivity(host);
        if (contentWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentWebView.getParent()).removeView(contentWebView);
        }
        root = new FrameLayout(host);
        root.addView(contentWebView);
        contentWebView.setVideoShowParentView(root);
        keyboardListener = contentWebView.getGlobalLayoutListener(host);
        root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        return root;
    }

    /** Moves the navigation bar below a display cut-out. */
    protected void adaptCutout(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                contentWebView.adaptLiuhai(cutout);
            }
        }
    }

    /** Back: the page's history first, then closing the web view if the game allows it. */
    protected void onBack() {
        if (contentWebView.isFullscreenVideo()) {
            return;
        }
        if (contentWebView.getWebView().canGoBack()) {
            contentWebView.getWebView().goBack();
        } else if (backEnabled) {
            MiHoYoWebview.close(contentWebView.getName());
        }
    }

    protected void detach() {
        if (root != null && keyboardListener != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
    }
}
