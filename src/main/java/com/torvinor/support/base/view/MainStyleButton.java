/*
 * Builds a button in the main style: a nine-patch background that switches between normal and
 * pressed images, a text size scaled from a design size, centred text, and a text colour that a
 * game resource can override. Making the button unclickable swaps in a separate unclickable
 * background image, and making it clickable restores the selector.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;

import java.util.Map;

public class MainStyleButton extends Button {
    public MainStyleButton(Context context) {
        super(context);
        init(Color.WHITE);
    }

    public MainStyleButton(Context context, int color) {
        super(context);
        init(color);
    }

    @Override
    public void setTextSize(float textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextStyle(int textStyle) {
        setTypeface(Typeface.defaultFromStyle(textStyle));
    }

    private void init(int color) {
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        setGravity(Gravity.CENTER);
        // setStateListAnimator exists only from Lollipop on. Clearing it removes the default
        // Button animator that raises elevation on press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }

        //设置按钮背景资源
        Drawable normal = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn.9.png");
        Drawable pressed = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_pressed.9.png");
        Drawable detector = DrawableUtils.newSelector(normal, pressed);
        setBackgroundDrawable(detector);

        //如果游戏配置字体颜色 需重新配置
        Map<String, String> setting = BaseInfo.Companion.getInstance().getGameResource();
        // A non-empty mainStyleBtnColor in the game resource map replaces the colour given to the
        // constructor. The parsed value is narrowed from long to int before use.
        if (!TextUtils.isEmpty(setting.get("mainStyleBtnColor"))) {
            String str = setting.get("mainStyleBtnColor");
            int colorHex = (int) StringUtils.str2Hex(str);
            setTextColor(colorHex);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Every plain setClickable call also resets the background to match.
        setClickable(clickable, true);
    }

    /**
     * Passing false for isUpdateBg changes clickability only and keeps whatever background is
     * already set.
     */
    public void setClickable(boolean clickable, boolean isUpdateBg) {
        if (isUpdateBg) {
            if (clickable) {
                //设置按钮背景资源
                Drawable normal = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn.9.png");
                Drawable pressed = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_pressed.9.png");
                Drawable detector = DrawableUtils.newSelector(normal, pressed);
                setBackgroundDrawable(detector);
            } else {
                //不可点击的背景资源
                Drawable unclick = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_unclick.9.png");
                setBackgroundDrawable(unclick);
            }
        }
        super.setClickable(clickable);
    }
}
