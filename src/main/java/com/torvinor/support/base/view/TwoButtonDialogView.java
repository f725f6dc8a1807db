/*
 * Builds, in code, a white rounded card with a centered message and a row of two buttons, wrapped
 * in a ScrollView so a tall message can scroll. The listener is kept in a field set by
 * setOnClickListener and read only when a button is clicked, so it can be set at any time after
 * construction. TwoButtonDialog sets it right after creating the view. All sizes are design values
 * that getPx scales against a 750-unit reference width.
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

public class TwoButtonDialogView extends RelativeLayout {


    /**
     * Separate from View.OnClickListener; the setOnClickListener below takes this type.
     */
    interface OnClickListener {
        public void onLeftButtonClick();

        public void onRightButtonClick();
    }

    /**
     * Null until setOnClickListener is called; both click handlers check it, so clicks before then
     * are ignored.
     */
    private OnClickListener listener;

    public TwoButtonDialogView(Context context, String title, String tips, String LeftButtonText, String RightButtonText) {
        super(context);
        init(context, title, tips, LeftButtonText, RightButtonText);
    }

    private void init(Context context, String title, String tips, String LeftButtonText, String RightButtonText) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding of 40 on each side leaves 580 - 80 = 500 design units for the content.
        mainLayout.setPadding(getPx(40), getPx(40), getPx(40), getPx(52));
        LayoutParams layoutParams = new LayoutParams(getPx(580), LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(layoutParams);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0xffffffff);
        gd.setCornerRadius(getPx(4));
        mainLayout.setBackground(gd);

        TextView tip = createTip(context, tips);
        mainLayout.addView(tip);

        mainLayout.addView(createBottomView(context, LeftButtonText, RightButtonText));
        scrollView.addView(mainLayout);
        addView(scrollView);
    }


    private TextView createTip(final Context context, String tipText) {
        TextView textView = new TextView(context);
        textView.setText(tipText);
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This margin adds to the card's top padding, giving 40 + 35 = 75 design units above the
        // message.
        layoutParams.topMargin = getPx(35);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private RelativeLayout createBottomView(final Context context, String leftButtonText, String rightButtonText) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Spans the 500-unit content width and is 80 high; the 40 top margin separates the row
        // from the message.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getPx(80));
        layoutParams.topMargin = getPx(40);
        relativeLayout.setLayoutParams(layoutParams);
        Button buttonLeft = new Button(context);
        // Two 230-wide buttons pinned to opposite edges of a 500-unit row leave a 500 - 460 = 40
        // unit gap between them.
        RelativeLayout.LayoutParams layoutParamsLeft = new RelativeLayout.LayoutParams(getPx(230), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonLeft.setLayoutParams(layoutParamsLeft);
        buttonLeft.setText(leftButtonText);
        buttonLeft.setTextColor(0xff00c3ff);
        buttonLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener replaced later takes effect on
                // the next click.
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }

        });
        buttonLeft.setSingleLine(true);
        buttonLeft.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable gdLeft = new GradientDrawable();
        gdLeft.setShape(GradientDrawable.RECTANGLE);
        gdLeft.setColor(0xffffffff);
        gdLeft.setCornerRadius(getPx(4));
        // White fill with a blue outline, using the same blue as the right button's fill, so the
        // two buttons look distinct.
        gdLeft.setStroke(getPx(2), 0xff00c3ff);
        buttonLeft.setBackground(gdLeft);
        relativeLayout.addView(buttonLeft);

        Button buttonRight = new Button(context);
        RelativeLayout.LayoutParams layoutParamsRight = new RelativeLayout.LayoutParams(getPx(230), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonRight.setLayoutParams(layoutParamsRight);
        buttonRight.setText(rightButtonText);
        buttonRight.setTextColor(0xffffffff);
        buttonRight.setGravity(Gravity.CENTER);
        buttonRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        // One line with an end ellipsis keeps long labels from wrapping inside the fixed 80-unit
        // row height.
        buttonRight.setSingleLine(true);
        buttonRight.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable gdRight = new GradientDrawable();
        gdRight.setShape(GradientDrawable.RECTANGLE);
        gdRight.setColor(0xff00c3ff);
        gdRight.setCornerRadius(getPx(4));
        buttonRight.setBackground(gdRight);
        relativeLayout.addView(buttonRight);

        return relativeLayout;
    }

    // Scales a size given for a 750px-wide design to the screen's shorter side.
    private int getPx(int value) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        // A 2-unit stroke on a 720-pixel shorter side gives 2 / 750 * 720 = 1.92, truncated to 1
        // pixel; on that screen a value of 1 becomes 0.
        return (int) ((float) value / 750 * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }

    /**
     * Overloads View.setOnClickListener with this view's own listener type; passing a
     * View.OnClickListener instead calls the superclass method and does not reach the buttons.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

}
