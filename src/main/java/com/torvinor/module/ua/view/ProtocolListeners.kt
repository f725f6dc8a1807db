package com.torvinor.module.ua.view

import android.text.style.ClickableSpan
import android.view.View
import com.landaren.combo.plugin.ui.IElementsManager
import org.json.JSONObject

/**
 * What a click on a part of the agreement screens does: run the action of that part's element.
 */
open class ElementAction(private val elementsManager: IElementsManager, private val elementId: String) : () -> Unit, View.OnClickListener {
    override fun invoke() = elementsManager.getElement(elementId).invocation(JSONObject(), null)

    override fun onClick(v: View?) = invoke()
}

class UserAgreementLinkAction(elementsManager: IElementsManager) : ElementAction(elementsManager, "Combo.Protocol.UserAgreementHyperLink")

class UserPrivacyLinkAction(elementsManager: IElementsManager) : ElementAction(elementsManager, "Combo.Protocol.UserPrivacyHyperLink")

class MinorsLinkAction(elementsManager: IElementsManager) : ElementAction(elementsManager, "Combo.Protocol.MinorsHyperLink")

class ThirdPrivacyLinkAction(elementsManager: IElementsManager) : ElementAction(elementsManager, "Combo.Protocol.ThirdPrivacyHyperLink")

class ProtocolAcceptButtonListener(elementsManager: IElementsManager) : ElementAction(elementsManager, "Combo.Protocol.AcceptButton")

class ProtocolRefuseButtonListener(elementsManager: IElementsManager) : ElementAction(elementsManager, "Combo.Protocol.RefuseButton")

class ConfirmLeftButtonListener(elementsManager: IElementsManager) : ElementAction(elementsManager, "Common.Confirm.LeftButton")

class ConfirmRightButtonListener(elementsManager: IElementsManager) : ElementAction(elementsManager, "Common.Confirm.RightButton")

/**
 * A link inside the notice text.
 */
class HyperlinkSpan(private val block: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = block()
}
