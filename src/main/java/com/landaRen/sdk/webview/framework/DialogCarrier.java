/*
 * The dialog is built on the first show() and then reused. hide() keeps the dialog and the web
 * view, so a later show() only shows them again. close() removes the keyboard listener, dismisses
 * the dialog and destroys the web view.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;

/**
 * Shows a named web view in a full-screen dialog over the game's activity.
 */
public class DialogCarrier extends BaseCarrier {
    private Dialog dialog;

    public DialogCarrier(Activity activity, boolean backEnabled) {
        super(activity, backEnabled);
    }

    @Override
    public void show() {
        if (dialog == null) {
            // Back is routed to BaseCarrier.onBack, so the page's history goes back first; with
            // setCancelable(false), back or an outside tap cannot dismiss the dialog by itself.
            dialog = new Dialog(activity) {
                @Override
                public void onBackPressed() {
                    onBack();
                }
            };
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // setWebView must be called before the first show(), because attach moves that web
            // view into the dialog's new frame.
            dialog.setContentView(attach(activity));
            Window window = dialog.getWindow();
            // The transparent background and MATCH_PARENT size remove the dialog's default framed
            // look, so the web view's frame covers the whole screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowUtils.INSTANCE.onWindowCreate(window);
        }
        dialog.show();
        // Insets are read after show(), once the decor view is attached; if they are still null,
        // adaptCutout does nothing.
        adaptCutout(dialog.getWindow().getDecorView().getRootWindowInsets());
    }

    @Override
    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void close() {
        detach();
        if (dialog != null) {
            dialog.dismiss();
        }
        contentWebView.destroy();
    }
}
