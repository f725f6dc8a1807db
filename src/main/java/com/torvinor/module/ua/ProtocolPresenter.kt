package com.torvinor.module.ua

import com.torvinor.module.ua.data.MarketingAgreementEntity

/**
 * What the agreement screens do for one showing: accept, refuse and open the agreement pages.
 */
class ProtocolPresenter(
    interfaceId: String,
    private val uid: String?,
    private val token: String?,
    private val marketingAgreementEntity: MarketingAgreementEntity? = null
) : BasePresenter(interfaceId, uid) {

    var marketingAgreementState = false

    fun accept() = accept(uid, token, marketingAgreementEntity != null, marketingAgreementState, marketingAgreementEntity)

    fun showPage(type: Int) = showAgreement(type)
}
