/*
 * Loads the agreement texts for UAContext.language, then builds the agreement and confirm screens
 * from elements through the put helper. Each element id joins an interface id and a part name.
 * Refusing does not refuse at once: it hides the agreement dialog and opens the confirm screen.
 * Exit there refuses and closes both screens. Reread closes the confirm screen and shows the
 * agreement again.
 */
package com.torvinor.module.ua

import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.ua.view.ConfirmLayout
import com.torvinor.module.ua.view.ProtocolLayout
import com.torvinor.support.base.BaseInfo
import org.json.JSONObject

/**
 * The user agreement screen ("Combo.Protocol") and its second ask on refusal ("Common.Confirm"):
 * the SDK's own screens unless the game registered its own UI for them.
 */
object ProtocolManager {
    private const val PROTOCOL = "Combo.Protocol"
    private const val CONFIRM = "Common.Confirm"

    /**
     * isUpdate picks the update title; otherwise the plain title is used.
     */
    fun showAgreement(uid: String?, token: String?, isUpdate: Boolean) {
        loadTexts()
        val presenter = ProtocolPresenter(PROTOCOL, uid, token)
        val protocol = ReplaceableUIManager.registerDefaultInterfaceImpl(UADialogUIEvent(PROTOCOL, presenter) { ProtocolLayout(it) })
        protocol.put("Title", text(if (isUpdate) "ua_title_update" else "ua_title"))
        protocol.put("Notice", text("ua_notice"))
        protocol.put("UserAgreementHyperLink", text("ua_user_agreement")) { presenter.showUserAgreement() }
        protocol.put("UserPrivacyHyperLink", text("ua_user_privacy")) { presenter.showUserPrivacy() }
        // Pages 4 and 5 go to showPage, for the minors and third-party privacy links.
        protocol.put("MinorsHyperLink", text("ua_minors")) { presenter.showPage(4) }
        protocol.put("ThirdPrivacyHyperLink", text("ua_third_privacy")) { presenter.showPage(5) }
        protocol.put("AcceptButton", text("ua_accept")) {
            presenter.accept()
            ReplaceableUIManager.closeUserInterface(PROTOCOL)
        }
        // Refusing here only opens the second ask; presenter.refuse runs from its exit button.
        protocol.put("RefuseButton", text("ua_refuse")) { showConfirm(presenter) }
        ReplaceableUIManager.showUserInterface(PROTOCOL)
    }

    private fun showConfirm(presenter: ProtocolPresenter) {
        // The confirm screen has no presenter of its own, so it uses IUILifecycle.NONE.
        val confirm = ReplaceableUIManager.registerDefaultInterfaceImpl(UADialogUIEvent(CONFIRM, IUILifecycle.NONE) { ConfirmLayout(it) })
        confirm.put("Notice", text("ua_confirm_notice"), CONFIRM)
        // Exit closes the confirm screen first, then refuses and closes the agreement.
        confirm.put("LeftButton", text("ua_confirm_exit"), CONFIRM) {
            ReplaceableUIManager.closeUserInterface(CONFIRM)
            presenter.refuse()
            ReplaceableUIManager.closeUserInterface(PROTOCOL)
        }
        // Reread closes only the confirm screen and shows the hidden agreement dialog again.
        confirm.put("RightButton", text("ua_confirm_reread"), CONFIRM) {
            ReplaceableUIManager.closeUserInterface(CONFIRM)
            protocolScreen()?.setVisible(true)
        }
        // When the game registered its own UI, the as? cast gives null and the agreement is not
        // hidden.
        protocolScreen()?.setVisible(false)
        ReplaceableUIManager.showUserInterface(CONFIRM)
    }

    private fun protocolScreen() = ReplaceableUIManager.getInterfaceEvent(PROTOCOL) as? UADialogUIEvent

    /** The agreement's texts, in its own language (UAContext.language), not the SDK table's. */
    private var texts: Map<String, String> = emptyMap()

    /** The downloaded language file of UAContext.language, else the bundled one. */
    fun loadTexts() {
        val context = BaseInfo.instance.activity.applicationContext
        val lang = UAContext.language
        // The downloaded file is used unless it is null or empty, then the bundled
        // "sdk/s/<lang>.json"; for example, lang "en" gives "sdk/s/en.json". If both fail, the
        // texts are empty.
        texts = Tools.parseS(context, com.torvinor.support.base.Tools.getSPath(context, lang), "")?.takeIf { it.isNotEmpty() }
            ?: Tools.parseS(context, "", "sdk/s/$lang.json") ?: emptyMap()
    }

    /**
     * Lookup order: agreement texts, then the SDK's string table, then the key itself.
     */
    fun text(key: String): String = texts[key] ?: BaseInfo.instance.getString(key) ?: key

    /**
     * The element id is "$ui.$part"; for example, "Combo.Protocol.Title". A null action makes a
     * click do nothing.
     */
    fun IElementsManager.put(part: String, text: String?, ui: String = PROTOCOL, action: ((JSONObject) -> Unit)? = null) =
        registerElement(ComboElementFactory.baseElement("$ui.$part", { params, _ -> action?.invoke(params) }, text, true, ""))
}
