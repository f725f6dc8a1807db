/*
 * Every show path runs skip first. skip either reports onSkip and stops, or stores the callback in
 * CallbackManager before UserAgreementHandler shows anything. Environment, language and hide go
 * straight to the handler.
 */
package com.torvinor.module.ua

import android.app.Application
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaRen.support.utils.MessageUtils

/**
 * The "user_agreement" module: keeps the caller's callback while an agreement is shown. With
 * skipFlag (set by launch_enable_auto_test) every show is skipped at once.
 */
object UAModule : IUAModuleInternal {
    override var skipFlag: Boolean = false

    override fun init(context: Application) {}

    /**
     * The environment is passed on as text; for example, 2 becomes "2".
     */
    override fun setEnvironment(env: Int) = UserAgreementHandler.instance.setEnv(env.toString())

    override fun setLanguage(lang: String) = UserAgreementHandler.instance.setLanguage(lang)

    override fun show(callback: IUAModule.IUACallback) {
        if (skip(callback)) return
        UserAgreementHandler.instance.showUserAgreement(callback)
    }

    override fun showWithParams(params: String, callback: IUAModule.IUACallback) {
        if (skip(callback)) return
        UserAgreementHandler.instance.showUserAgreementWithParams(params, callback)
    }

    override fun showWithToken(params: String, callback: IUAModule.IUACallback) {
        if (skip(callback)) return
        UserAgreementHandler.instance.showWithToken(params, callback)
    }

    override fun hide() = UserAgreementHandler.instance.hide()

    /**
     * Returns true when the show was skipped and the caller already answered.
     */
    private fun skip(callback: IUAModule.IUACallback): Boolean {
        if (skipFlag) {
            callback.onSkip(MessageUtils.makeMessage("Not show user agreement", "Auto test"))
            return true
        }
        // Stored before the screen opens, so its answer finds this caller; a later show replaces
        // it.
        CallbackManager.setCallback(callback)
        return false
    }
}
