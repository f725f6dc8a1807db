/*
 * Base presenter for agreement screens that passes the user's choice to the shared
 * UserAgreementHandler. accept and refuse forward to the handler and set isFinished. onDestroy
 * reads that flag, so a screen closed without a choice counts as a refusal unless the client type
 * is 8. The show methods open WebActivity from the current activity with an agreement type code.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub

abstract class BasePresenter(
    currentInterfaceId: String,
    private val uid: String?
) : BaseInterfacePresenterWithOutSub(currentInterfaceId) {

    /**
     * Set by accept and refuse; it stops onDestroy from sending a second refusal after an explicit
     * choice.
     */
    private var isFinished = false

    fun accept(
        uid: String?,
        token: String?,
        needRecordMarketingAgreementState: Boolean = false,
        marketingAgreementState: Boolean = false,
        marketingAgreementEntity: MarketingAgreementEntity? = null
    ) {
        // The uid recorded here is the argument, not the constructor uid that refuse uses.
        UserAgreementHandler.instance.onAccept(
            needRecordMarketingAgreementState,
            uid,
            token,
            marketingAgreementEntity,
            marketingAgreementState
        )
        isFinished = true
    }

    fun refuse() {
        UserAgreementHandler.instance.onRefuse(uid)
        isFinished = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isFinished && SDKInfo.clientType != 8) {
            refuse()
        }
    }

    fun showUserAgreement() {
        showAgreement(1)
    }

    fun showUserPrivacy() {
        showAgreement(2)
    }

    /**
     * Codes match UADomain.getAgreementUrl: 1 is the user agreement and 2 is privacy. With no
     * current activity nothing opens and only an error is logged.
     */
    protected fun showAgreement(type: Int) {
        ComboApplication.getCurrentActivity()?.run {
            startActivity(Intent(this, WebActivity::class.java).apply {
                putExtra("agreement_type", type)
            })
        } ?: run {
            ComboLog.e("can not find current activity when show agreement with type $type")
        }
    }

}
