/*
 * Runs persistence requests on the given looper, passing each message's detail to
 * PersistenceWorker.persistenceRecord.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

class ReportMessageHandler(private val handlerThread: HandlerThread, looper: Looper) :
    Handler(looper) {

    override fun handleMessage(msg: Message) {
        // The cast runs before what is checked, so every message must carry a
        // PersistenceWorker.MsgObject or this throws.
        val msgObject = msg.obj as (PersistenceWorker.MsgObject)
        // Any what other than 1 is ignored.
        when (msg.what) {
            // 持久化上报记录
            1 -> {
                PersistenceWorker.persistenceRecord(msgObject.detail)
            }
        }
    }
}
