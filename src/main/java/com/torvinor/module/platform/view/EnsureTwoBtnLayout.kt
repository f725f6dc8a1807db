/*
 * Builds a two-button confirmation dialog view. It is a full-size RelativeLayout that centres a
 * vertical card holding a notice text and a bottom row with a left text button and a right
 * MainStyleButton. Construction does all the work: it sizes every view in design units through
 * getPx, picks the card background by app id, and lets config_combo.json override the notice and
 * button colours. Callers assign leftCallback and rightCallback after construction; the click
 * listeners read those properties at click time, so later assignments take effect. setFont runs
 * last, so the language font is applied to the finished view tree.
 */
package com.torvinor.module.platform.view

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.base.view.MainStyleButton
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.getFontEntirePath

class EnsureTwoBtnLayout(
    context: Context,
    private val notice: String,
    private val leftBtn: String,
    private val rightBtn: String
) : RelativeLayout(context) {


    /**
     * Both callbacks default to no-ops, so a click before assignment does nothing.
     */
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}


    init {
        init(notice, leftBtn, rightBtn)
    }


    private fun init(notice: String, leftBtn: String, rightBtn: String) {

        val layout = LinearLayout(context)

        layout.orientation = LinearLayout.VERTICAL

        layout.setPadding(
            getPx(40), getPx(70), getPx(40), getPx(52)
        )

        // The card is 580 design units wide; after the 40-unit side padding set above, its content
        // area is 500 wide.
        val cardParams = RelativeLayout.LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT)


        // App id 1 gets bg.9.png; any other id gets bg_two.9.png.
        if (SDKInfo.envInfo.appId == 1) {
            layout.background = DrawableUtils.getNineDrawable(context, "sdk/image/common/bg.9.png")
        } else {
            layout.background = DrawableUtils.getNineDrawable(context, "sdk/image/common/bg_two.9.png")
        }

        layout.layoutParams = cardParams

        val noticeView = TextView(context)
        noticeView.gravity = Gravity.CENTER
        noticeView.text = notice
        noticeView.setTextColor(0xff333333.toInt())
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())

        layout.addView(noticeView)


        // A notice_color entry in the config replaces the dark grey set above; without the key the
        // grey stays.
        val configMap = Tools.getConfigMapJson(context, "config_combo.json")
        if (configMap.containsKey("notice_color")) {
            noticeView.setTextColor(
                StringUtils.str2Hex(
                    configMap["notice_color"]
                ).toInt()
            )
        }


        layout.addView(createBottomView(leftBtn, rightBtn))

        addView(layout)


        setFont()
    }


    /**
     * 底部文字所在view
     */
    private fun createBottomView(leftBtn: String, rightBtn: String): RelativeLayout {

        val root = RelativeLayout(context)

        // The row fills the card's 500-unit content width. The two 230-wide buttons sit at the
        // start and at the right edge, leaving a 40-unit gap between them.
        val rootParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(70))
        rootParams.topMargin = getPx(74)

        root.layoutParams = rootParams

        val leftTextView = TextView(context)
        leftTextView.layoutParams = RelativeLayout.LayoutParams(getPx(230), getPx(70))
        leftTextView.setTextColor(0xff00C3FF.toInt())
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        leftTextView.gravity = Gravity.CENTER
        leftTextView.text = leftBtn

        // When the pressed nine-patch cannot be loaded, the left button gets the plain frame with
        // no pressed look; otherwise it gets a selector built from the frame and pressed-frame
        // drawables.
        if (DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png") == null) {
            leftTextView.background = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
        } else {
            leftTextView.background = DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(
                    context,
                    "sdk/image/common/btn_frame.9.png"
                ), DrawableUtils.getNineDrawable(
                    context,
                    "sdk/image/common/btn_frame_pressed.9.png"
                )
            )
        }

        // stateListAnimator exists only from API 21, so the guard keeps older devices from
        // touching it; clearing it drops any state-driven animation on the left button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            leftTextView.stateListAnimator = null
        root.addView(leftTextView)

        // The lambda reads leftCallback when clicked, not when the listener is set.
        leftTextView.setOnClickListener { leftCallback.invoke() }

        val mainStyleButton = MainStyleButton(context)

        val mainStyleParams = RelativeLayout.LayoutParams(getPx(230), getPx(70))
        mainStyleParams.addRule(ALIGN_PARENT_RIGHT)
        mainStyleButton.layoutParams = mainStyleParams

        mainStyleButton.setText(rightBtn)
        mainStyleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())


        root.addView(mainStyleButton)

        mainStyleButton.setOnClickListener { rightCallback.invoke() }


        leftTextView.setTextColor(0xff00C3FF.toInt())
        //有一些SDK上使用时，会去给按钮配置使用相应的颜色，这里需要去检查下。
        val configMap = Tools.getConfigMapJson(context, "config_combo.json")
        // cancel_color recolours the left button and ensure_color the right one; each key is
        // checked on its own, so either may be absent.
        if (configMap.containsKey("cancel_color")) {
            leftTextView.setTextColor(StringUtils.str2Hex(configMap["cancel_color"]).toInt())
        }
        if (configMap.containsKey("ensure_color")) {
            mainStyleButton.setTextColor(StringUtils.str2Hex(configMap["ensure_color"]).toInt())
        }

        return root
    }


    /**
     * Converts a design-unit size to device pixels through ScreenUtils; every size, padding and
     * text size in this view goes through it.
     */
    private fun getPx(dpValue: Int): Int {
        return ScreenUtils.getDesignPx(context, dpValue)
    }

    /**
     * If the font for the caller language cannot be resolved or applied, the failure is only
     * logged as a warning and the views keep their default font.
     */
    private fun setFont() {
        try {
            val path = getFontEntirePath(context, SDKInfo.callerInfo.language)
            val typeface = com.landaRen.support.utils.Tools.createTypeface(context, path)
            com.landaRen.support.utils.Tools.applyFont(this, path, typeface)
        } catch (e: Exception) {
            ComboLog.w("platform set font error", e)
        }
    }
}
