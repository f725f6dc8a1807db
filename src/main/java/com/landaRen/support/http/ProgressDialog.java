/*
 * The layout is built in code in the constructor: a vertical, centred LinearLayout with a spinner
 * and then a TextView. The text stays empty until setLoadingText sets it.
 */
package com.landaRen.support.http;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small loading dialog: a spinner above one line of text.
 */
public class ProgressDialog extends Dialog {
    private final TextView loadingText;

    public ProgressDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(activity));
        loadingText = new TextView(activity);
        layout.addView(loadingText);
        setContentView(layout);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
