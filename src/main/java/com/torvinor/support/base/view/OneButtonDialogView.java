/*
 * Builds, in code, a white rounded card holding a centered message and one button, inside a
 * ScrollView so long text can scroll. Every size is a design value passed through getPx, so the
 * layout keeps its proportions across screen sizes. A button click calls the supplied
 * OnClickListener, which OneButtonDialog uses to hand itself to its own listener.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class OneButtonDialogView extends RelativeLayout {

    public OneButtonDialogView(Context context, final OnClickListener listener, String tips, String buttonText) {
        super(context);
        init(context, listener, tips, buttonText);
    }

    private void init(Context context, final OnClickListener listener, String tips, String buttonText) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding of 30 on each side leaves 560 - 60 = 500 design units inside the card, exactly
        // the button's width.
        mainLayout.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPx(560), RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(layoutParams);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0xffffffff);
        // The radius is scaled too, so the corner rounding keeps its proportion on every screen.
        gd.setCornerRadius(getPx(4));
        mainLayout.setBackground(gd);

        TextView tipsText = createTips(context, tips);
        mainLayout.addView(tipsText);

        Button button = createBottomButton(context, listener, buttonText);
        mainLayout.addView(button);

        scrollView.addView(mainLayout);
        addView(scrollView);
    }

    private TextView createTips(final Context context, String tips) {
        TextView textView = new TextView(context);
        textView.setText(tips);
        textView.setTextColor(0xff333333);
        // COMPLEX_UNIT_PX treats the scaled value as raw pixels, so the text follows screen size
        // rather than the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private Button createBottomButton(final Context context, final OnClickListener listener, String buttonText) {
        Button button = new Button(context);
        // 500 by 70 design units; the 59 top margin sets the gap between the message and the
        // button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getPx(500), getPx(70));
        layoutParams.topMargin = getPx(59);
        button.setLayoutParams(layoutParams);
        button.setText(buttonText);
        button.setTextColor(0xffffffff);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        // One line with an end ellipsis truncates long labels instead of wrapping them inside the
        // fixed 70-unit height.
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; clicks then do nothing.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0xff00c3ff);
        gd.setCornerRadius(getPx(4));
        button.setBackground(gd);
        return button;
    }

    // Scales a size given for a 750px-wide design to the screen's shorter side.
    private int getPx(int value) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        // The cast truncates, which shrinks small values: a radius of 4 on a 720-pixel shorter
        // side gives 4 / 750 * 720 = 3.84, so 3 pixels.
        return (int) ((float) value / 750 * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }

    interface OnClickListener {
        void onClick();
    }
}
