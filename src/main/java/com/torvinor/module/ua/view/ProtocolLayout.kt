/*
 * Builds a protocol consent dialog: a centered card whose width depends on orientation, with an
 * optional title, a notice paragraph containing four tappable links, and a refuse/accept button
 * row. Each section is added only when the "Combo.Protocol" elements manager reports its ids as
 * visible. The notice is made by formatting the notice template with the four link texts. Each
 * link text is then located in the result and given a clickable span and a size span; the span's
 * callback is a link action object built with the same manager. Button colors and backgrounds
 * follow the game resource map with fallbacks, and the language font is applied after all children
 * exist.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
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
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.utils.getFontEntirePath
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * des 协议界面布局
 */
class ProtocolLayout(context: Context) : RelativeLayout(context) {

    init {
        // Construction builds the whole view tree right away, so a new instance is ready to show.
        create()
    }

    private fun create() {
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        this.layoutParams = layoutParams

        val root = createParent()
        val elementsManager =
            ReplaceableUIManager.getInterfaceEvent("Combo.Protocol").elementsManager()

        //非空元素处理
        if (UPTools.checkElementVisibility(elementsManager, "Combo.Protocol.Title")) {
            root.addView(createTitle(elementsManager))
        }
        // The notice paragraph depends on five ids: the template and the four link texts it
        // embeds.
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.Protocol.Notice",
                "Combo.Protocol.UserAgreementHyperLink",
                "Combo.Protocol.UserPrivacyHyperLink",
                "Combo.Protocol.MinorsHyperLink",
                "Combo.Protocol.ThirdPrivacyHyperLink",
            )
        ) {
            root.addView(createTips(elementsManager))
        }
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.Protocol.AcceptButton",
                "Combo.Protocol.RefuseButton",
            )
        ) {
            root.addView(createTwoButton(elementsManager))
        }

        addView(root)
        setFont()
    }

    private fun createParent(): ViewGroup {
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL

        // Portrait uses a 642-unit card and landscape a wider 794-unit card, both scaled by
        // getRealPx.
        val width = if (ScreenUtils.isPortrait(context)) ScreenUtils.getRealPx(context, 642) else ScreenUtils.getRealPx(context, 794)
        val params = LayoutParams(width, LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        parent.layoutParams = params

        // Assigned directly, so a failed load leaves the card with a null background.
        parent.background = DrawableUtils.getDrawable(context, "sdk/image/common/bg.9.png")
        // Padding is 46 on the sides, 60 on top and 0 at the bottom; the button row's 50-unit
        // bottom margin provides the bottom spacing.
        parent.setPadding(ScreenUtils.getRealPx(context, 46), ScreenUtils.getRealPx(context, 60), ScreenUtils.getRealPx(context, 46), 0)
        return parent
    }

    /**
     * T1 标题文本
     */
    //Combo.Protocol.Title
    private fun createTitle(elementsManager: IElementsManager): TextView {
        val title = TextView(context)
        title.text = elementsManager.getElement("Combo.Protocol.Title").text
        title.run {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 32).toFloat())
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            gravity = Gravity.CENTER_HORIZONTAL

            val titleColor = Resources.getGameResource()
            // A non-empty "titleColor" entry is parsed through str2Hex and toInt; otherwise the
            // title is #333333.
            if (!TextUtils.isEmpty(titleColor["titleColor"]))
                setTextColor(StringUtils.str2Hex(titleColor["titleColor"]).toInt())
            else
                setTextColor(Color.parseColor("#333333"))
        }
        return title
    }

    //Combo.Protocol.Notice
    private fun createTips(elementsManager: IElementsManager): TextView {
        val resources = Resources.getGameResource()
        val tips = TextView(context)
        // The "tipsColor" entry colors the whole notice, including link text, unless a span
        // overrides it; the fallback is #333333.
        if (!TextUtils.isEmpty(resources["tipsColor"]))
            tips.setTextColor(StringUtils.str2Hex(resources["tipsColor"]).toInt())
        else
            tips.setTextColor(Color.parseColor("#333333"))

        val noticeContent = elementsManager.getElement("Combo.Protocol.Notice").text
        val hyperLinkUserAgreement = elementsManager.getElement("Combo.Protocol.UserAgreementHyperLink").text
        val hyperLinkUserPrivacy = elementsManager.getElement("Combo.Protocol.UserPrivacyHyperLink").text
        val hyperLinkUserMinor = elementsManager.getElement("Combo.Protocol.MinorsHyperLink").text
        val hyperLinkThirdPrivacy = elementsManager.getElement("Combo.Protocol.ThirdPrivacyHyperLink").text
        // The notice text is a format template, filled in order with the agreement, privacy,
        // minors and third-party link texts. For example, "Read %s and %s" with "Terms" and
        // "Privacy" gives "Read Terms and Privacy", and String.format ignores the two unused
        // arguments. A placeholder with no matching argument throws.
        val noticeStr = String.format(noticeContent.toString(), hyperLinkUserAgreement, hyperLinkUserPrivacy, hyperLinkUserMinor, hyperLinkThirdPrivacy)

        // The builder wraps the same formatted string that hyperlink searches, so indexes found in
        // noticeStr are valid span positions in ssb.
        val ssb = SpannableStringBuilder(noticeStr)
        // 设置高亮文字的事件处理
        hyperlink(noticeStr, ssb, hyperLinkUserAgreement.toString(), UserAgreementLinkAction(elementsManager))
        hyperlink(noticeStr, ssb, hyperLinkUserPrivacy.toString(), UserPrivacyLinkAction(elementsManager))
        hyperlink(noticeStr, ssb, hyperLinkUserMinor.toString(), MinorsLinkAction(elementsManager))
        hyperlink(noticeStr, ssb, hyperLinkThirdPrivacy.toString(), ThirdPrivacyLinkAction(elementsManager))

        tips.text = ssb
        tips.movementMethod = LinkMovementMethod.getInstance() // 如果想让链接可以点击，必须加上这个

        // 28 units matches the size span set on each link, so links and plain text render at the
        // same size.
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            .run {
                // The 14-unit side margins line the notice up with the button row, which uses the
                // same margins.
                leftMargin = ScreenUtils.getRealPx(context, 14)
                rightMargin = ScreenUtils.getRealPx(context, 14)
                tips.layoutParams = this
            }
        return tips
    }

    //noticeContent 协议全文，hyperLinkString 要高亮显示的字符串，block 点击该字符串时的回调
    private fun hyperlink(noticeContent: String, spanContent: SpannableStringBuilder, hyperLinkString: String, block: () -> Unit) {
        // If either the notice or the link text is empty, no span is added.
        if (!TextUtils.isEmpty(noticeContent) && !TextUtils.isEmpty(hyperLinkString)) {
            // Only the first occurrence is linked. For example, with the notice "Privacy first:
            // see Privacy Policy" and the link "Privacy", the span covers indexes 0 to 7.
            val indexStart = noticeContent.indexOf(hyperLinkString) // 要高亮字符串在协议内容字符串中的位置
            val mClickableSpan: ClickableSpan = HyperlinkSpan(block)
            // A link text that is not found (index -1) stays plain, untappable text.
            if (indexStart >= 0) {
                // 设置高亮文字的点击事件
                spanContent.setSpan(mClickableSpan, indexStart, indexStart + hyperLinkString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 设置高亮文字大小
                val absoluteSizeSpan = AbsoluteSizeSpan(ScreenUtils.getRealPx(context, 28))
                // With exclusive-exclusive flags, text later inserted at either edge is not
                // absorbed; for the link "Terms" at index 4, both spans cover [4, 9).
                spanContent.setSpan(absoluteSizeSpan, indexStart, indexStart + hyperLinkString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    //Combo.Protocol.AcceptButton，Combo.Protocol.RefuseButton
    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        val twoLayout = LinearLayout(context)
        // The row is full width and 80 units high, with margins of 60 above, 14 at each side and
        // 50 below.
        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getRealPx(context, 80)).run {
            topMargin = ScreenUtils.getRealPx(context, 60)
            leftMargin = ScreenUtils.getRealPx(context, 14)
            rightMargin = ScreenUtils.getRealPx(context, 14)
            bottomMargin = ScreenUtils.getRealPx(context, 50)
            twoLayout.layoutParams = this
        }
        twoLayout.run {
            //左边暂不同意按钮
            val refuseBottom = Button(context)
            // Without the default animator, the press feedback comes only from the background
            // selector.
            refuseBottom.stateListAnimator = null
            // Equal weights split the row in half, and the 14-unit inner margins on both buttons
            // leave a 28-unit gap.
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f).run {
                rightMargin = ScreenUtils.getRealPx(context, 14)
                refuseBottom.layoutParams = this
            }
            //T2 按钮要显示的文本
            refuseBottom.text = elementsManager.getElement("Combo.Protocol.RefuseButton").text
            //按钮文本的颜色
            val acceptGameResource = Resources.getGameResource()
            // "refuseBottomColor" sets the refuse text; the fallback is #00C3FF, to suit the
            // outlined frame asset.
            if (!TextUtils.isEmpty(acceptGameResource["refuseBottomColor"])) {
                refuseBottom.setTextColor(StringUtils.str2Hex(acceptGameResource["refuseBottomColor"]).toInt())
            } else {
                refuseBottom.setTextColor(Color.parseColor("#00C3FF"))
            }
            refuseBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
            refuseBottom.gravity = Gravity.CENTER
            // Refuse uses the outlined frame assets, with a selector only when the pressed frame
            // loads.
            val drawablePressed = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
            val drawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
            //按钮的背景图
            refuseBottom.background = if (drawablePressed != null) DrawableUtils.newSelector(drawable, drawablePressed) else drawable

            //按钮的点击事件
            refuseBottom.setOnClickListener(ProtocolRefuseButtonListener(elementsManager))
            // Added first, so the refuse button sits on the left of the horizontal row.
            addView(refuseBottom)

            //右边同意并继续按钮
            val acceptBottom = Button(context)
            acceptBottom.stateListAnimator = null
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f).run {
                    leftMargin = ScreenUtils.getRealPx(context, 14)
                    acceptBottom.layoutParams = this
                }
            //按钮文本的颜色
            if (!TextUtils.isEmpty(acceptGameResource["acceptBottomColor"])) {
                // "acceptBottomColor" sets the accept text; the fallback is white, for the filled
                // asset.
                acceptBottom.setTextColor(StringUtils.str2Hex(acceptGameResource["acceptBottomColor"]).toInt())
            } else {
                acceptBottom.setTextColor(Color.parseColor("#FFFFFF"))
            }
            acceptBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
            acceptBottom.gravity = Gravity.CENTER
            // Accept uses the filled button assets, and unlike the confirm dialog there is no
            // game-supplied override for them.
            val acceptDrawablePressed = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
            val acceptDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn.9.png")
            //按钮的背景图
            acceptBottom.background = if (acceptDrawablePressed != null) DrawableUtils.newSelector(acceptDrawable, acceptDrawablePressed) else acceptDrawable

            //T2 按钮要显示的文本
            acceptBottom.text = elementsManager.getElement("Combo.Protocol.AcceptButton").text

            //按钮的点击事件
            acceptBottom.setOnClickListener(ProtocolAcceptButtonListener(elementsManager))
            // Added second, so accept is on the right.
            addView(acceptBottom)
        }
        return twoLayout
    }

    private fun setFont() {
        try {
            // Same font step as the constructor path: the language picks the font, and any
            // exception is logged at debug level instead of stopping the layout.
            val fontEntirePath = getFontEntirePath(context, UAContext.language)
            val typeface = Tools.createTypeface(context, fontEntirePath)
            Tools.applyFont(this, fontEntirePath, typeface)
        } catch (ex: Exception) {
            LogUtils.d(ex.message)
        }
    }
}
