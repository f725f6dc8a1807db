/*
 * Builds a confirmation dialog: a fixed-width vertical card, centered in this RelativeLayout,
 * holding an optional notice line and a two-button row. Each part is added only when the
 * "Common.Confirm" elements manager reports its element ids as visible, and the part takes its
 * text from that manager. Colors come from the Resources.getGameResource map, with hard-coded
 * fallbacks. Backgrounds are nine-patch assets, wrapped in a pressed-state selector when the
 * pressed asset loads. Clicks go to ConfirmLeftButtonListener and ConfirmRightButtonListener, both
 * built with the same manager, and the language font is applied only after every child has been
 * attached.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.view.WordWrapTextView
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.utils.getFontEntirePath
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * des 二次确认界面布局
 */
class ConfirmLayout(context: Context) : RelativeLayout(context) {

    init {
        // The outer view wraps its content; the card inside is positioned by its CENTER_IN_PARENT
        // rule.
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        this.layoutParams = layoutParams

        val root = createParent()
        // One manager instance supplies visibility, texts and the listeners' context, so the
        // builders and click handlers all see the same element set.
        val elementsManager =
            ReplaceableUIManager.getInterfaceEvent("Common.Confirm").elementsManager()

        //非空元素处理
        if (UPTools.checkElementVisibility(elementsManager, "Common.Confirm.Notice")) {
            root.addView(createTitle(elementsManager))
        }
        // Both buttons are built together whenever this single check passes for the two ids, so
        // one cannot appear without the other.
        if (UPTools.checkElementVisibility(
                elementsManager, "Common.Confirm.LeftButton",
                "Common.Confirm.RightButton",
            )
        ) {
            root.addView(createTwoButton(elementsManager))
        }

        // The title is added to the vertical card before the button row, so it always sits above
        // the buttons.
        addView(root)
        // Runs last so that the font call receives the finished view tree with all texts in place.
        setFont()
    }

    private fun createParent(): ViewGroup {
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        // The card is 560 design units wide after getRealPx scaling, and its height follows its
        // children.
        val params = LayoutParams(ScreenUtils.getRealPx(context, 560), LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        parent.layoutParams = params

        parent.run {
            // If the nine-patch does not load, the null result is skipped and the card is left
            // with no background.
            DrawableUtils.getDrawable(context, "sdk/image/common/bg_two.9.png")
                ?.let {
                    background = it
                }
            val padding = ScreenUtils.getRealPx(context, 30)
            // Padding is 70 on top, 30 on each side and 0 at the bottom; the gap at the bottom
            // comes from the button row's 44-unit bottom margin.
            setPadding(padding, ScreenUtils.getRealPx(context, 70), padding, 0)
        }
        return parent
    }

    /**
     * T1 标题文本
     */
    //Common.Confirm.Notice
    private fun createTitle(elementsManager: IElementsManager): TextView {
        val title = WordWrapTextView(context)
        title.text = elementsManager.getElement("Common.Confirm.Notice").text
        title.run {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            gravity = Gravity.CENTER_HORIZONTAL
            val confirmTitleColor = Resources.getGameResource()
            // A non-empty "confirmTitleColor" string is converted with str2Hex and toInt; a
            // missing or empty entry falls back to dark gray #333333.
            if (!TextUtils.isEmpty(confirmTitleColor["confirmTitleColor"]))
                setTextColor(StringUtils.str2Hex(confirmTitleColor["confirmTitleColor"]).toInt())
            else
                setTextColor(Color.parseColor("#333333"))
        }
        return title
    }

    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        val twoLayout = LinearLayout(context)
        // The row takes the full card width and is 80 units high, with 60 units above it (below
        // the title) and 44 below it.
        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getRealPx(context, 80)).run {
                topMargin = ScreenUtils.getRealPx(context, 60)
                bottomMargin = ScreenUtils.getRealPx(context, 44)
                twoLayout.layoutParams = this
            }
        twoLayout.run {
            //左边取消按钮
            val confirmLeftButton = Button(context)
            // Clearing the state list animator removes the platform's default elevation animation
            // on press, so only the drawable selector shows the pressed state.
            confirmLeftButton.stateListAnimator = null
            // Both buttons ask for MATCH_PARENT with weight 1, so they split the row equally; the
            // 9-unit inner margins leave an 18-unit gap between them.
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f).run {
                    rightMargin = ScreenUtils.getRealPx(context, 9)
                    confirmLeftButton.layoutParams = this
                }

            //T2 按钮要显示的文本
            confirmLeftButton.text =
                elementsManager.getElement("Common.Confirm.LeftButton").text

            //按钮文本的颜色
            val acceptGameResource = Resources.getGameResource()
            // "confirmExitColor" sets the left text color; when it is absent or empty, the text is
            // #00C3FF.
            if (!TextUtils.isEmpty(acceptGameResource["confirmExitColor"]))
                confirmLeftButton.setTextColor(
                    StringUtils.str2Hex(
                        acceptGameResource["confirmExitColor"]!!
                    ).toInt()
                )
            else
                confirmLeftButton.setTextColor(Color.parseColor("#00C3FF"))

            confirmLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
            confirmLeftButton.gravity = Gravity.CENTER
            val drawablePressed = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
            val drawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
            //按钮的背景图
            confirmLeftButton.background = if (drawablePressed != null) DrawableUtils.newSelector(drawable, drawablePressed) else drawable

            //按钮的点击事件
            confirmLeftButton.setOnClickListener(ConfirmLeftButtonListener(elementsManager))
            addView(confirmLeftButton)

            //右边确认按钮
            val confirmRightButton = Button(context)
            confirmRightButton.stateListAnimator = null
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f)
                .run {
                    leftMargin = ScreenUtils.getRealPx(context, 9)
                    confirmRightButton.layoutParams = this
                }
            //按钮文本的颜色
            if (!TextUtils.isEmpty(acceptGameResource["confirmRereadColor"]))
                // "confirmRereadColor" sets the right text color; the fallback is white, to
                // contrast with the filled button asset.
                confirmRightButton.setTextColor(
                    StringUtils.str2Hex(
                        acceptGameResource["confirmRereadColor"]!!
                    ).toInt()
                )
            else
                confirmRightButton.setTextColor(Color.parseColor("#FFFFFF"))

            confirmRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
            confirmRightButton.gravity = Gravity.CENTER
            val rereadDrawablePressed = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
            var rereadDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn.9.png")
            //按钮的背景图
            if (!acceptGameResource["confirmRereadBtn"].isNullOrEmpty()) {
                // A game-supplied "confirmRereadBtn" path replaces only the normal-state drawable,
                // and only if it loads; the pressed drawable stays the default asset.
                DrawableUtils.getNineDrawable(context, acceptGameResource["confirmRereadBtn"])?.let {
                    rereadDrawable = it
                }
            }
            // The same selector rule as the left button applies, now possibly using the overridden
            // normal drawable.
            confirmRightButton.background = if (rereadDrawablePressed != null) DrawableUtils.newSelector(rereadDrawable, rereadDrawablePressed) else rereadDrawable
            //按钮的点击事件
            confirmRightButton.setOnClickListener(ConfirmRightButtonListener(elementsManager))

            confirmRightButton.text = elementsManager.getElement("Common.Confirm.RightButton").text

            addView(confirmRightButton)
        }
        return twoLayout
    }

    /**
     * 判断语言，设置字体
     */
    private fun setFont() {
        try {
            // The font path is chosen from UAContext.language. Any exception while resolving,
            // creating or applying the typeface is caught and logged at debug level, and the
            // layout is still built.
            val fontEntirePath = getFontEntirePath(context, UAContext.language)
            val typeface = Tools.createTypeface(context, fontEntirePath)
            Tools.applyFont(this, fontEntirePath, typeface)
        } catch (ex: Exception) {
            LogUtils.d(ex.message)
        }
    }
}
