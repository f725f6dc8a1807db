/*
 * Loads the agreement texts, then registers the dialog with one ProtocolPresenter. Each element is
 * put with its text and, for links, check boxes and buttons, an action that reaches that
 * presenter. Accept and refuse each tell the presenter, then close the screen. The shared
 * "Common.Toast" notice text is set before the screen is shown.
 */
package com.torvinor.module.ua

import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.ua.ProtocolManager.put
import com.torvinor.module.ua.ProtocolManager.text
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.view.OverseaProtocolLayout

/**
 * The oversea agreement screen ("Combo.OverseaProtocol"): user agreement and privacy policy must
 * be ticked; the marketing agreement row shows only when the server asks for it, and its tick is
 * reported on accept.
 */
object OverseaProtocolManager {
    /**
     * Every element id is this prefix plus "." plus the part, through put's ui argument.
     */
    private const val OVERSEA = "Combo.OverseaProtocol"

    fun showAgreement(
        uid: String?,
        token: String?,
        isNewUser: Boolean,
        isUpdate: Boolean,
        marketingAgreementEntity: MarketingAgreementEntity?
    ) {
        // Loaded first, so every text() call below reads the agreement's current language.
        ProtocolManager.loadTexts()
        val presenter = ProtocolPresenter(OVERSEA, uid, token, marketingAgreementEntity)
        // The returned manager receives every element put below.
        val ui = ReplaceableUIManager.registerDefaultInterfaceImpl(UADialogUIEvent(OVERSEA, presenter) { OverseaProtocolLayout(it) })
        // The update title is shown only to an existing user; a new user gets ua_title even when
        // isUpdate is true.
        ui.put("Title", text(if (isUpdate && !isNewUser) "ua_title_update" else "ua_title"), OVERSEA)
        ui.put("Notice", text("ua_oversea_notice"), OVERSEA)
        ui.put("AgreeAllCheckBox", "", OVERSEA)
        ui.put("AgreeAllTip", text("ua_oversea_all"), OVERSEA)
        // Types 1 and 2 are passed on to showPage for the user agreement and the privacy policy
        // links.
        for ((part, key, type) in listOf(Triple("UserAgreement", "ua_user_agreement", 1), Triple("UserPrivacy", "ua_user_privacy", 2))) {
            ui.put("Agree${part}CheckBox", "", OVERSEA)
            ui.put("Agree${part}Tip", text("ua_oversea_agree"), OVERSEA)
            ui.put("${part}HyperLink", text(key), OVERSEA) { presenter.showPage(type) }
            ui.put("${part}OptionalTip", text("ua_oversea_required"), OVERSEA)
        }
        for (part in listOf("AgreeMarketingTip", "MarketingHyperLink", "MarketingOptionalTip")) {
            // The key comes from the lowercased part; for example, "AgreeMarketingTip" gives
            // "ua_oversea_agreemarketingtip".
            ui.put(part, text("ua_oversea_" + part.lowercase()), OVERSEA)
            ui.getElement("$OVERSEA.$part").visible = marketingAgreementEntity != null
        }
        // A missing "checked" reads as false; the last state set is what accept reports.
        ui.put("AgreeMarketingCheckBox", "", OVERSEA) { presenter.marketingAgreementState = it.optBoolean("checked") }
        ui.put("AcceptButton", text("ua_accept"), OVERSEA) {
            presenter.accept()
            ReplaceableUIManager.closeUserInterface(OVERSEA)
        }
        ui.put("RefuseButton", text("ua_refuse"), OVERSEA) {
            presenter.refuse()
            ReplaceableUIManager.closeUserInterface(OVERSEA)
        }
        // ToastUIEvent reads this text as "Common.Toast.Notice" when the toast is shown.
        ReplaceableUIManager.getInterfaceEvent("Common.Toast").elementsManager().put("Notice", text("ua_oversea_toast"), "Common.Toast")
        ReplaceableUIManager.showUserInterface(OVERSEA)
    }
}
