/*
 * recordEvent only queues a PERSISTENCE message carrying the detail to ReportMessageHandler on the
 * worker thread, so callers do not wait; persistenceRecord encrypts and inserts at once, on
 * whatever thread calls it.
 */
package com.torvinor.framework.module.report

import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.support.base.utils.AESUtils

/**
 * Stores each reported event, encrypted, on its own "report-persistence" thread; ReportWorker
 * reads and decrypts the rows.
 */
object PersistenceWorker {

    private const val PERSISTENCE = 1

    class MsgObject(val detail: String)

    private val handler: ReportMessageHandler

    init {
        val thread = HandlerThread("report-persistence")
        thread.start()
        // The looper exists only after start(), so the thread must be started before the handler
        // is made.
        handler = ReportMessageHandler(thread, thread.looper)
    }

    fun recordEvent(detail: String) {
        handler.sendMessage(Message.obtain(handler, PERSISTENCE, MsgObject(detail)))
    }

    fun persistenceRecord(detail: String) {
        ReportEventDao.insert(AESUtils.encrypt(detail))
    }
}
