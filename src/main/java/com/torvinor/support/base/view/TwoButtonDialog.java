/*
 * Shows a two-button alert whose content is a TwoButtonDialogView. The constructor builds the view
 * and attaches an adapter listener, and onCreate sizes the window and installs the view. Left and
 * right clicks are forwarded unchanged to this class's OnClickListener. That listener receives no
 * dialog reference, so callers keep their own reference to dismiss it.
 */
package com.torvinor.support.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

public class TwoButtonDialog extends AlertDialog {

    private TwoButtonDialogView mLayout;

    public TwoButtonDialog(Context context, final OnClickListener listener, String title, String tips, String cancelText, String confirmText) {
        super(context);
        init(context, listener, title, tips, cancelText, confirmText);
    }

    private void init(Context context, final OnClickListener listener, String title, String tips, String cancelText, String confirmText) {
        // cancelText and confirmText become the left and right button labels, in that order.
        mLayout = new TwoButtonDialogView(context, title, tips, cancelText, confirmText);
        // Attached right after the view is built, before the dialog can show; the null checks let
        // callers pass a null listener.
        mLayout.setOnClickListener(new TwoButtonDialogView.OnClickListener() {
            @Override
            public void onLeftButtonClick() {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }

            @Override
            public void onRightButtonClick() {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 580 matches the card width in TwoButtonDialogView, so the window fits the card.
        getWindow().setLayout(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mLayout);
    }

    // Scales a size given for a 750px-wide design to the screen's shorter side.
    private int getPx(int value) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        // On a 720x1280 screen: 580 / 750 * 720 = 556.8, truncated to 556 pixels.
        return (int) ((float) value / 750 * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }

    public interface OnClickListener {
        public void onLeftButtonClick();

        public void onRightButtonClick();
    }
}
