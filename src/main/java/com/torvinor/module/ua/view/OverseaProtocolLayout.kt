/*
 * Builds a consent panel with a title, a scrolling notice, an "agree to all" checkbox, up to three
 * agreement rows, and a refuse/accept button pair, all centred in this RelativeLayout. create()
 * adds each section only when UPTools reports its elements visible, so any checkbox field may stay
 * null and every later check tolerates that. The checkboxes are ImageViews whose isSelected flag
 * holds the ticked state, and their clicks all go to onClick. onClick syncs the "all" box, the
 * three rows and the accept button's look, and pushes the marketing box state to its element
 * invocation. The accept button's own listener blocks acceptance with a toast until both required
 * boxes are ticked.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.view.WordWrapTextView
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.getFontEntirePath
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.FlowLayout
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * One instance builds its entire view tree during construction; nothing is rebuilt later, so text
 * or visibility changes need a new instance.
 */
class OverseaProtocolLayout(context: Context) : RelativeLayout(context), View.OnClickListener {

    /**
     * Fetched once, before the init block runs, because create() and every click handler read
     * elements from this manager.
     */
    private val elementsManager = ReplaceableUIManager.getInterfaceEvent("Combo.OverseaProtocol").elementsManager()

    /**
     * The checkbox and button fields are filled while the sections are built and stay null for any
     * section that create() skips.
     */
    private var allCheckBox: ImageView? = null
    private var userAgreementCheckBox: ImageView? = null
    private var userPrivacyCheckBox: ImageView? = null
    private var marketingAgreementCheckBox: ImageView? = null
    private var acceptButton: Button? = null
    /**
     * Both accept-button backgrounds are kept so checkAgreeButtonState can swap them without
     * reloading the images.
     */
    private var acceptButtonClickableDrawable: Drawable? = null
    private var acceptButtonUnClickableDrawable: Drawable? = null

    /**
     * Fixed view ids that onClick uses to tell the shared-listener checkboxes apart; the four
     * values must stay distinct.
     */
    private val allCheckboxId = 11
    private val noticeUaCheckboxId = 12
    private val noticePrivacyCheckboxId = 13
    private val noticeMarketingAgreementCheckboxId = 14

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every field above
     * is set before create() uses it; a property declared below this block would still be unset
     * here.
     */
    init {
        create()
    }

    private fun create() {
        // RelativeLayout.LayoutParams, since the class extends RelativeLayout and the name is
        // unqualified.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val parent = createParent()
        // Sections are appended top to bottom in this order, and a row appears only if UPTools
        // accepts its listed element keys.
        if(UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.Title"))
            parent.addView(createTitle(elementsManager))
        if(UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.Notice"))
            parent.addView(createTips(elementsManager))
        if(UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.AgreeAllCheckBox", "Combo.OverseaProtocol.AgreeAllTip"))
            parent.addView(createAllSelector(elementsManager))
        if(UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.AgreeUserAgreementCheckBox", "Combo.OverseaProtocol.AgreeUserAgreementTip", "Combo.OverseaProtocol.UserAgreementHyperLink", "Combo.OverseaProtocol.UserAgreementOptionalTip"))
            parent.addView(createNoticeUserAgreement(elementsManager))
        if(UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.AgreeUserPrivacyCheckBox", "Combo.OverseaProtocol.AgreeUserPrivacyTip", "Combo.OverseaProtocol.UserPrivacyHyperLink", "Combo.OverseaProtocol.UserPrivacyOptionalTip"))
            parent.addView(createNoticePrivacy(elementsManager))
        if(UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.AgreeMarketingCheckBox", "Combo.OverseaProtocol.AgreeMarketingTip", "Combo.OverseaProtocol.MarketingHyperLink", "Combo.OverseaProtocol.MarketingOptionalTip"))
            parent.addView(createNoticeMarketingAgreement(elementsManager))
        if(UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.AcceptButton", "Combo.OverseaProtocol.RefuseButton"))
            parent.addView(createTwoButton(elementsManager))

        // The panel is attached before the font is set, so setFont passes applyFont a tree that
        // already holds every text view built above.
        this.addView(parent)
        setFont()
    }

    /**
     * Vertical panel whose width scales from 642 units in portrait or 794 in landscape through
     * ScreenUtils.getRealPx, centred in this layout.
     */
    private fun createParent(): ViewGroup {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val isPortrait = ScreenUtils.isPortrait(context)
            val viewWidth = ScreenUtils.getRealPx(context, if (isPortrait) 642 else 794)
            layoutParams = LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            }
            background = DrawableUtils.getDrawable(context, "sdk/image/common/bg.9.png")
            // Bottom padding is 0 because the button row supplies its own 50-unit bottom margin.
            setPadding(ScreenUtils.getRealPx(context, 46), ScreenUtils.getRealPx(context, 30), ScreenUtils.getRealPx(context, 46), 0)
        }
    }

    /**
     * The title colour comes from the game resource map key "titleColor"; an empty or missing
     * value falls back to opaque dark grey.
     */
    private fun createTitle(elementsManager: IElementsManager): TextView {
        return TextView(context).apply {
            text = elementsManager.getElement("Combo.OverseaProtocol.Title").text
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(getContext(), 32).toFloat())
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            gravity = Gravity.CENTER_HORIZONTAL
            val cssSet = Resources.getGameResource()
            if (!TextUtils.isEmpty(cssSet["titleColor"])) {
                // str2Hex returns a number that toInt narrows to an ARGB colour int. The fallback
                // literals are Longs because 0xFF333333 exceeds Int.MAX_VALUE, and toInt keeps
                // their low 32 bits.
                setTextColor(StringUtils.str2Hex(cssSet["titleColor"]).toInt())
            } else {
                setTextColor(0xFF333333.toInt())
            }
        }
    }

    /**
     * The notice text sits inside a MaxHeightScrollView built with a scaled 59-unit value, with
     * its scrollbar hidden.
     */
    private fun createTips(elementsManager: IElementsManager): ViewGroup {
        return MaxHeightScrollView(context, ScreenUtils.getRealPx(context, 59)).apply {
            isVerticalScrollBarEnabled = false
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = ScreenUtils.getRealPx(context, 24)
            }
            addView(createTipsView(elementsManager))
        }
    }

    /**
     * WordWrapTextView with 14-unit side margins; its colour uses the "tipsColor" key with the
     * same dark-grey fallback.
     */
    private fun createTipsView(elementsManager: IElementsManager): TextView {
        return WordWrapTextView(context).apply {
            text = elementsManager.getElement("Combo.OverseaProtocol.Notice").text
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = ScreenUtils.getRealPx(context, 14)
                rightMargin = ScreenUtils.getRealPx(context, 14)
            }
            val cssSet = Resources.getGameResource()
            if (!TextUtils.isEmpty(cssSet["tipsColor"])) {
                setTextColor(StringUtils.str2Hex(cssSet["tipsColor"]).toInt())
            } else {
                setTextColor(0xFF333333.toInt())
            }
        }
    }

    /**
     * Horizontal row holding the "all" checkbox and its label. The checkbox is stored in
     * allCheckBox so onClick and checkAllSelectorState can reach it.
     */
    private fun createAllSelector(elementsManager: IElementsManager): LinearLayout {
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                rightMargin = ScreenUtils.getRealPx(context, 14)
                topMargin = ScreenUtils.getRealPx(context, 30)
            }
            orientation = LinearLayout.HORIZONTAL
            allCheckBox = createAllSelectCheckBox(context)
            addView(allCheckBox)
            addView(TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                gravity = Gravity.CENTER_VERTICAL
                text = elementsManager.getElement("Combo.OverseaProtocol.AgreeAllTip").text
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
                val cssSet = Resources.getGameResource()
                if (!TextUtils.isEmpty(cssSet["tipsColor"])) {
                    setTextColor(StringUtils.str2Hex(cssSet["tipsColor"]).toInt())
                } else {
                    setTextColor(0xFF333333.toInt())
                }
            })
        }
    }

    /**
     * A 56x42 box with 14/7 padding leaves a 28x28 content area (56-14-14 by 42-7-7), which
     * matches the 28x28 drawables. It starts unselected and routes clicks to this layout's
     * onClick.
     */
    private fun createAllSelectCheckBox(context: Context): ImageView {
        return ImageView(context).apply {
            id = allCheckboxId
            layoutParams = LinearLayout.LayoutParams(ScreenUtils.getRealPx(context, 56), ScreenUtils.getRealPx(context, 42)).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            setPadding(ScreenUtils.getRealPx(context, 14), ScreenUtils.getRealPx(context, 7), ScreenUtils.getRealPx(context, 14), ScreenUtils.getRealPx(context, 7))
            val uncheckDrawable = DrawableUtils.getDrawable(context, "sdk/image/common/unselected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28))
            val checkedDrawable = DrawableUtils.getDrawable(context, "sdk/image/common/selected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28))
            // Both images go into one drawable from newSelectedDrawable, and the view's isSelected
            // flag is the state the rest of the class reads.
            setImageDrawable(DrawableUtils.newSelectedDrawable(uncheckDrawable, checkedDrawable))
            setOnClickListener(this@OverseaProtocolLayout)
            isSelected = false
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * The link lambda looks up the element again at click time instead of capturing it when the
     * row is built.
     */
    private fun createNoticeUserAgreement(elementsManager: IElementsManager): View {
        return createFormatTextHyperLinkText(
            noticeUaCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeUserAgreementTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserAgreementHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserAgreementOptionalTip").text,
            { elementsManager.getElement("Combo.OverseaProtocol.UserAgreementHyperLink").invocation.invoke(JSONObject(), null) }
        )
    }

    private fun createNoticePrivacy(elementsManager: IElementsManager): View {
        return createFormatTextHyperLinkText(
            noticePrivacyCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeUserPrivacyTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyOptionalTip").text,
            { elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyHyperLink").invocation.invoke(JSONObject(), null) }
        )
    }

    private fun createNoticeMarketingAgreement(elementsManager: IElementsManager): View {
        return createFormatTextHyperLinkText(
            noticeMarketingAgreementCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeMarketingTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.MarketingHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.MarketingOptionalTip").text,
            { elementsManager.getElement("Combo.OverseaProtocol.MarketingHyperLink").invocation.invoke(JSONObject(), null) }
        )
    }

    /**
     * Builds one agreement row: a checkbox, then a FlowLayout holding leftText plus a space, the
     * clickable link text, and a space plus rightText. The link view is built first so it can be
     * inserted between the two plain texts.
     */
    private fun createFormatTextHyperLinkText(checkBoxId: Int, leftText: String?, middleText: String?, rightText: String?, callback: () -> Unit): View {
        val linkTextView = TextView(context).apply {
            text = middleText
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                this.gravity = Gravity.CENTER_VERTICAL
            }
            val cssSet = Resources.getGameResource()
            if (!TextUtils.isEmpty(cssSet["linkTextColor"])) {
                setTextColor(StringUtils.str2Hex(cssSet["linkTextColor"]).toInt())
            } else {
                // The link colour falls back to opaque 0xFF00C3FF when "linkTextColor" is empty.
                setTextColor(0xFF00C3FF.toInt())
            }
            isClickable = true
            // Only the link text runs the callback; clicks on the surrounding texts do nothing.
            setOnClickListener { callback() }
        }
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = ScreenUtils.getRealPx(context, 20)
                rightMargin = ScreenUtils.getRealPx(context, 14)
            }
            orientation = LinearLayout.HORIZONTAL
            addView(ImageView(context).apply {
                /* scroll 时，保证图片和第一行文字居中 */
                scaleType = ImageView.ScaleType.FIT_CENTER
                val uncheckDrawable = DrawableUtils.getDrawable(context, "sdk/image/common/unselected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28))
                val checkedDrawable = DrawableUtils.getDrawable(context, "sdk/image/common/selected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28))
                setImageDrawable(DrawableUtils.newSelectedDrawable(uncheckDrawable, checkedDrawable))
                id = checkBoxId
                setPadding(
                    ScreenUtils.getRealPx(context, 14), ScreenUtils.getRealPx(context, 7),
                    ScreenUtils.getRealPx(context, 14), ScreenUtils.getRealPx(context, 7)
                )
                // Stores the new checkbox in the field matching checkBoxId; an id other than the
                // three notice ids is added to the row but not stored.
                if (checkBoxId == noticeUaCheckboxId) {
                    userAgreementCheckBox = this
                } else if(checkBoxId == noticePrivacyCheckboxId) {
                    userPrivacyCheckBox = this
                } else if(checkBoxId == noticeMarketingAgreementCheckboxId) {
                    marketingAgreementCheckBox = this
                }
                // Same 56x42 size and 14/7 padding as the "all" box, so every checkbox draws its
                // 28x28 image identically.
                this.layoutParams = LinearLayout.LayoutParams(
                    ScreenUtils.getRealPx(context, 56), ScreenUtils.getRealPx(context, 42)
                ).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                // Shares the "all" box's onClick, which toggles isSelected and then recomputes the
                // panel state.
                setOnClickListener(this@OverseaProtocolLayout)
                isSelected = false
            })
            // The FlowLayout takes the remaining row width (weight 1), so the three text pieces
            // can wrap onto new lines next to the checkbox.
            addView(FlowLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    weight = 1F
                    gravity = Gravity.CENTER_VERTICAL
                }
                addView(TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    gravity = Gravity.CENTER_VERTICAL
                    text = leftText.plus(" ")
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
                    val cssSet = Resources.getGameResource()
                    if (!TextUtils.isEmpty(cssSet["tipsColor"])) {
                        setTextColor(StringUtils.str2Hex(cssSet["tipsColor"]).toInt())
                    } else {
                        setTextColor(0xFF333333.toInt())
                    }
                })
                addView(linkTextView)
                addView(TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    gravity = Gravity.CENTER_VERTICAL
                    text = " $rightText"
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
                    val cssSet = Resources.getGameResource()
                    // The trailing text uses its own key, "clickDescColor", with a lighter grey
                    // fallback, separate from the leading text's "tipsColor".
                    if (!TextUtils.isEmpty(cssSet["clickDescColor"])) {
                        setTextColor(StringUtils.str2Hex(cssSet["clickDescColor"]).toInt())
                    } else {
                        setTextColor(0xFF666666.toInt())
                    }
                })
            })
        }
    }

    /**
     * Button row 80 units tall. Each button has width MATCH_PARENT and weight 1, so they split the
     * row equally, with 14 + 14 units of margin between them.
     */
    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getRealPx(context, 80)).apply {
                topMargin = ScreenUtils.getRealPx(context, 39)
                leftMargin = ScreenUtils.getRealPx(context, 14)
                rightMargin = ScreenUtils.getRealPx(context, 14)
                bottomMargin = ScreenUtils.getRealPx(context, 50)
            }
            addView(Button(context).apply {
                // Clearing the StateListAnimator removes the platform's default press elevation
                // animation, leaving only the drawable selector to show presses.
                this.stateListAnimator = null
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f).apply {
                    rightMargin = ScreenUtils.getRealPx(context, 14)
                }
                text = elementsManager.getElement("Combo.OverseaProtocol.RefuseButton").text
                val cssSet = Resources.getGameResource()
                if (!TextUtils.isEmpty(cssSet["refuseBottomColor"])) {
                    setTextColor(StringUtils.str2Hex(cssSet["refuseBottomColor"]).toInt())
                } else {
                    setTextColor(0xFF00C3FF.toInt())
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
                gravity = Gravity.CENTER
                val clickedDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
                val normalDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
                // If the pressed image fails to load, the plain frame is used alone, with no
                // pressed look.
                background = if (clickedDrawable != null) {
                    DrawableUtils.newSelector(normalDrawable, clickedDrawable)
                } else normalDrawable
                // Refusing needs no checkbox state; it runs the refuse element invocation
                // directly.
                setOnClickListener {
                    elementsManager.getElement("Combo.OverseaProtocol.RefuseButton").invocation.invoke(JSONObject(), null)
                }
            })
            addView(Button(context).apply {
                // The accept button is stored so checkAgreeButtonState can restyle it after each
                // checkbox click.
                this@OverseaProtocolLayout.acceptButton = this
                this.stateListAnimator = null
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f).apply {
                    leftMargin = ScreenUtils.getRealPx(context, 14)
                }
                val cssSet = Resources.getGameResource()
                if (!TextUtils.isEmpty(cssSet["acceptBottomUnselectedColor"])) {
                    setTextColor(StringUtils.str2Hex(cssSet["acceptBottomUnselectedColor"]).toInt())
                } else {
                    setTextColor(0xFFFFFFFF.toInt())
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
                gravity = Gravity.CENTER
                val clickedDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
                val normalDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn.9.png")
                acceptButtonClickableDrawable = if (clickedDrawable != null) {
                    DrawableUtils.newSelector(normalDrawable, clickedDrawable)
                } else normalDrawable
                acceptButtonUnClickableDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_unclick2.9.png")
                // Starts with the unclickable background because every checkbox starts unselected.
                // The button still receives clicks, and the listener below does the gating.
                background = acceptButtonUnClickableDrawable
                text = elementsManager.getElement("Combo.OverseaProtocol.AcceptButton").text
                setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        // The gate applies only when both required rows were built; if either is
                        // missing, acceptance is invoked without any check.
                        if (userAgreementCheckBox != null && userPrivacyCheckBox != null) {
                            // The marketing box is not part of this check, so acceptance needs
                            // only the user agreement and privacy boxes.
                            if (!(userAgreementCheckBox!!.isSelected && userPrivacyCheckBox!!.isSelected)) {
                                /* 提示需要同意用户协议和隐私政策 */
                                ReplaceableUIManager.showUserInterface("Common.Toast")
                                return
                            }
                        }
                        elementsManager.getElement("Combo.OverseaProtocol.AcceptButton").invocation.invoke(JSONObject(), null)
                    }
                })
            })
        }

    }

    /**
     * Fonts are resolved per UAContext.language. Any exception is logged at debug level, and the
     * panel keeps its default typeface.
     */
    private fun setFont() {
        try {
            val fontEntirePath = getFontEntirePath(context, UAContext.language)
            Tools.applyFont(this, fontEntirePath, Tools.createTypeface(context, fontEntirePath))
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    /**
     * Toggles the clicked box first, so every step below reads the new value, then recomputes the
     * "all" box and the accept button for any checkbox.
     */
    override fun onClick(view: View) {
        view.isSelected = !view.isSelected
        when (view.id) {
            // Clicking "all" copies its new value to each existing row. For example, an unticked
            // "all" becomes true, all three rows become true, the marketing element receives
            // checked=true, and checkAllSelectorState then confirms "all" as true.
            allCheckboxId -> {
                if (allCheckBox != null) {
                    userAgreementCheckBox?.isSelected = allCheckBox!!.isSelected
                    userPrivacyCheckBox?.isSelected = allCheckBox!!.isSelected
                    marketingAgreementCheckBox?.isSelected = allCheckBox!!.isSelected
                    // The "all" box view is passed here; its new isSelected equals the value just
                    // copied to the marketing row. It is sent even when the marketing row was not
                    // built.
                    notifyMarketCheckStatue(view)
                }
            }
            // User agreement and privacy clicks have no branch here; they only reach the two
            // recomputations below.
            noticeMarketingAgreementCheckboxId -> {
                notifyMarketCheckStatue(view)
            }
        }
        checkAllSelectorState()
        checkAgreeButtonState()
    }

    /**
     * Sends {"checked": <isSelected of the given view>} to the marketing checkbox element
     * invocation, with a null second argument.
     */
    private fun notifyMarketCheckStatue(noticeMarketingAgreementCheckbox: View) {
        val paramsForRegister = JSONObject()
        paramsForRegister.put("checked", noticeMarketingAgreementCheckbox.isSelected)
        elementsManager.getElement("Combo.OverseaProtocol.AgreeMarketingCheckBox").invocation.invoke(paramsForRegister, null)
    }

    /**
     * Sets "all" to the AND of every existing row; a missing row is ignored. For example, with
     * agreement ticked and privacy unticked, the state is false. If no rows exist, the state stays
     * true, so a click that toggles "all" off is immediately reverted to selected.
     */
    private fun checkAllSelectorState() {
        if (allCheckBox != null) {
            var state = userAgreementCheckBox?.isSelected ?: true
            userPrivacyCheckBox?.let {
                state = state.and(it.isSelected)
            }
            marketingAgreementCheckBox?.let {
                state = state.and(it.isSelected)
            }
            allCheckBox!!.isSelected = state
        }
    }

    /**
     * Does nothing unless both required rows exist, so the button keeps its initial unclickable
     * look in that case. Otherwise it picks the background and the colour key from whether both
     * boxes are ticked.
     */
    private fun checkAgreeButtonState() {
        if (userAgreementCheckBox == null || userPrivacyCheckBox == null) return
        val state = userAgreementCheckBox!!.isSelected && userPrivacyCheckBox!!.isSelected
        acceptButton?.background = if (state) acceptButtonClickableDrawable else acceptButtonUnClickableDrawable
        val cssSet = Resources.getGameResource()
        val key = if (state) "acceptBottomColor" else "acceptBottomUnselectedColor"
        // Both keys fall back to white text, so the enabled and disabled states differ only by
        // background when neither key is set.
        if (!TextUtils.isEmpty(cssSet[key])) {
            acceptButton?.setTextColor(StringUtils.str2Hex(cssSet[key]).toInt())
        } else {
            acceptButton?.setTextColor(0xFFFFFFFF.toInt())
        }
    }

}
