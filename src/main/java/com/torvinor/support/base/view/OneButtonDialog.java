/*
 * Shows a one-button alert whose content is a OneButtonDialogView built in the constructor and
 * installed in onCreate. The view's argument-less click is forwarded to this class's
 * OnClickListener together with the dialog itself. Nothing here dismisses the dialog, so the
 * listener decides whether to close it.
 */
package com.torvinor.support.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OneButtonDialog extends AlertDialog {

    private OneButtonDialogView mLayout;

    public OneButtonDialog(Context context, final OnClickListener listener, String tips, String buttonText) {
        super(context);
        init(context, listener, tips, buttonText);
    }

    private void init(Context context, final OnClickListener listener, String tips, String buttonText) {
        // The adapter checks for null, so a null listener leaves the button inert.
        mLayout = new OneButtonDialogView(context, new OneButtonDialogView.OnClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onClick(OneButtonDialog.this);
                }
            }
        }, tips, buttonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window exists; 560 matches the card width inside
        // OneButtonDialogView.
        getWindow().setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mLayout);
    }

    // Scales a size given for a 750px-wide design to the screen's shorter side.
    private int getPx(int value) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        // On a 1080x1920 screen: 560 / 750 * 1080 = 806.4, truncated to 806 pixels.
        return (int) ((float) value / 750 * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }

    public interface OnClickListener {
        void onClick(OneButtonDialog dialog);
    }
}
