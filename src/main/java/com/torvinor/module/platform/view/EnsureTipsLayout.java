/*
 * Builds a centred tips panel in code, stacked in a vertical LinearLayout inside this
 * RelativeLayout: a header row with an optional title and a close button, a centred message, and a
 * full-width confirm button. init runs once from the constructor and assigns the fields the public
 * setters use. Colours, the close icon and the button background switch on whether the environment
 * app id equals 1. After the tree is built, the font for the caller's language is applied through
 * Tools.applyFont.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.info.SDKInfo;
import com.torvinor.support.base.view.MainStyleButton;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.PathConfigKt;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;

/**
 * description : common tips layout with title, message, confirm button and close button
 */
public class EnsureTipsLayout extends RelativeLayout {


    protected static final int EXT_AREA = 10;
    /**
     * top-right delete button
     */
    private RelativeLayout delete;
    private MainStyleButton enterGame;
    private TextView mTipsText;
    private TextView mTitleText;

    public EnsureTipsLayout(Context context) {
        super(context);
        init();
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        enterGame.setOnClickListener(onClickListener);
    }

    /**
     * The title view starts GONE, so a title shows only once this is called. An empty string still
     * makes the row visible with no text.
     */
    public void setTitle(String title){
        mTitleText.setVisibility(VISIBLE);
        mTitleText.setText(title);
    }

    /**
     * The close button is visible by default, since init never hides it.
     */
    public void setCloseable(boolean close) {
        if (close) {
            delete.setVisibility(VISIBLE);
        } else {
            delete.setVisibility(GONE);
        }
    }

    public void setCloseListener(OnClickListener onClickListener) {
        delete.setOnClickListener(onClickListener);
    }

    /**
     * Null or empty messages are ignored, so the previous text stays. The view check always passes
     * after construction, because init assigns mTipsText.
     */
    public void setTipsText(String message) {
        if (!TextUtils.isEmpty(message) && mTipsText != null) {
            mTipsText.setText(message);
        }
    }

    /**
     * As with the message, a null or empty hint keeps whatever label MainStyleButton already
     * shows.
     */
    public void setButtonText(String hintText){
        if (!TextUtils.isEmpty(hintText) && enterGame != null) {
            enterGame.setText(hintText);
        }
    }

    /**
     * Padding and child margins keep the message centred: left 30 + 45 = 75 and right 10 + 65 = 75
     * design units. The button gets 30 on the left and 10 + 20 = 30 on the right.
     */
    private void init() {

        LinearLayout tipsLayout = new LinearLayout(getContext());
        tipsLayout.setOrientation(LinearLayout.VERTICAL);
        tipsLayout.setPadding(getPx(30), 0, getPx(10), getPx(40));

        LayoutParams tipsParams = new LayoutParams(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(CENTER_IN_PARENT);
        Drawable panelBackground = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg_two.9.png");
        // If no nine-patch comes back, the panel falls back to a white rounded rectangle with a 4
        // design-unit corner.
        if (panelBackground == null) {
            tipsLayout.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        } else {
            tipsLayout.setBackgroundDrawable(panelBackground);
        }

        tipsLayout.setLayoutParams(tipsParams);

        // The header is added first, so the title and close button sit above the message.
        RelativeLayout deleteLayout = createDeleteView();
        tipsLayout.addView(deleteLayout);

        TextView textView = createTextView();
        tipsLayout.addView(textView);

        enterGame = new MainStyleButton(getContext());
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78.0F));
        btnParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        btnParams.rightMargin = getPx(20) ;
        enterGame.setLayoutParams(btnParams);
        tipsLayout.addView(enterGame);

        // Only for app id 1 does the button get a normal/pressed selector of two nine-patches;
        // otherwise MainStyleButton keeps its own background.
        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            enterGame.setBackgroundDrawable(
                    DrawableUtils.newSelector(
                            DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two.9.png"),
                            DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two_pressed.9.png")
                    )
            );
        }

        addView(tipsLayout);
        // Runs last, so every child already exists when the font is applied to this view.
        setFont();

    }

    /**
     * Returns the header row, with the title centred across the row's full width and 20-unit
     * margins above and below it. The 64 by 64 close target is pinned to the right.
     */
    private RelativeLayout createDeleteView() {
        RelativeLayout deleteLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams deleteLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        deleteLayout.setLayoutParams(deleteLayoutParams);

        mTitleText = new TextView(getContext());
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.topMargin = getPx(20);
        titleParams.bottomMargin = getPx(20);
        mTitleText.setVisibility(GONE);
        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            mTitleText.setTextColor(Color.WHITE);
        } else {
            mTitleText.setTextColor(Color.parseColor("#333333"));
        }
        // Sizes are design values already converted to pixels, so the text is set in
        // COMPLEX_UNIT_PX to avoid a second density scaling.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_30()));
        mTitleText.setLayoutParams(titleParams);

        // The 64-unit container around a 24-unit icon gives the close button a touch area larger
        // than the icon itself.
        delete = new RelativeLayout(getContext());
        LayoutParams deleteParams = new LayoutParams(
                getPx(64), getPx(64));
        deleteParams.addRule(ALIGN_PARENT_RIGHT);
        delete.setLayoutParams(deleteParams);

        ImageView deleteIcon = new ImageView(getContext());

        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1){
            deleteIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(),"sdk/image/common/close_gray.png", getPx(24), getPx(24)));
        }else{
            deleteIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(),"sdk/image/common/close.png", getPx(24), getPx(24)));
        }

        LayoutParams deleteIconParams = new LayoutParams(
                getPx(24), getPx(24));
        deleteIconParams.addRule(CENTER_IN_PARENT);
        deleteIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteIcon.setLayoutParams(deleteIconParams);
        delete.addView(deleteIcon);

        deleteLayout.addView(mTitleText);
        deleteLayout.addView(delete);
        return deleteLayout;
    }

    private TextView createTextView() {

        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = getPx(45);
        textParams.rightMargin = getPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(textParams);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));

        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            mTipsText.setTextColor(Color.WHITE);
        } else {
            mTipsText.setTextColor(Color.parseColor("#333333"));
        }

        return mTipsText;
    }



    private int getPx(int px) {
        return ScreenUtils.getDesignPx(this.getContext(), px);
    }

    /**
     * The font path is the font folder plus the caller's language plus .ttf, so language en gives
     * a file named en.ttf in that folder. Any exception is only logged, leaving the views as they
     * were.
     */
    private void setFont() {
        try{
            String font = PathConfigKt.getFontParentPath(getContext()) + SDKInfo.INSTANCE.getCallerInfo().getLanguage() + ".ttf";
            Tools.applyFont(this, font, Tools.createTypeface(getContext(),font));

        } catch (Exception e){
            ComboLog.d("platform set font error", e);
        }
    }
}
