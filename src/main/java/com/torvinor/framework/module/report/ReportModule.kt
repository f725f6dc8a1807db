/*
 * Routes the game's "report" calls to ReportHandler's setInfo and reportEvent and answers any
 * other name with a -10 error. invokeReturn has no synchronous calls, so every name gets that -10
 * JSON, naming this dispatcher's JVM class. init opens the DAO before starting ReportWorker.
 */
package com.torvinor.framework.module.report

import android.app.Application
import com.torvinor.framework.module.report.db.ReportEventDao
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot

object ReportModule : IComboModuleInterfaceRoot {

    const val moduleVersion = "1.0.0"

    /**
     * The "report" calls; they answer nothing.
     */
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                "set_info" -> ReportHandler.instance.setInfo(params)
                "report_event" -> ReportHandler.instance.reportEvent(params)
                else -> if (index >= 0) {
                    // With a negative index no callback is sent, so an unknown name is then
                    // dropped without an answer.
                    DefaultInvokeCallback(index, "").callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }

    /**
     * Opens the event store and uploads what an earlier run left in it.
     */
    override fun init(context: Application) {
        ReportEventDao.init(context)
        ReportWorker.start()
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}
}
