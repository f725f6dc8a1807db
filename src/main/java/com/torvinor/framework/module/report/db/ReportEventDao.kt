/*
 * Stores report events as strings in the report_module_record SQLite table and hands them to the
 * upload worker in batches. init must run first, because until it opens the database every
 * operation does nothing or returns 0 or an empty list. The public accessors are synchronized on
 * the object, so calls from different threads do not interleave. Any SQLite exception is printed
 * and forwarded to KibanaDataReport instead of being thrown.
 */
package com.torvinor.framework.module.report.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torvinor.support.base.KibanaDataReport

object ReportEventDao {

    private var db: SQLiteDatabase? = null

    fun init(context: Context) {
        val helper = ReportRecordDbHelper(context)
        // Only the first opened database is kept. Later calls build a helper but leave db
        // unchanged.
        if (db == null) {
            db = helper.writableDatabase
        }
    }

    @Synchronized
    fun insert(event: String) {
        try {
            val value = ContentValues()
            value.put("event", event)
            db?.insert("report_module_record", null, value)
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
        }
    }

    @Synchronized
    fun count(): Int {
        return try {
            // Counts by opening a cursor over the whole table and reading its row count.
            val cursor = db?.query("report_module_record", null, null, null, null, null, null)
            cursor?.use {
                return@use cursor.count
            } ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
            0
        }
    }

    @Synchronized
    fun deleteOldestEvents(count: Int) {
        try {
            // The subquery picks up to count _id values to remove. A count of 0 deletes nothing,
            // while a negative count removes every row, because SQLite treats a negative LIMIT as
            // unlimited.
            val sql = "DELETE from report_module_record where _id IN (Select _id from report_module_record limit $count)"
            db?.execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
        }
    }

    @Synchronized
    fun queryCountEvents(count: Int): ArrayList<String> {
        return try {
            // The final argument is the LIMIT, so at most count rows come back.
            val cursor = db?.query("report_module_record", null, null, null, null, null, null, count.toString())
            cursor?.use {
                if (cursor.count == 0) {
                    return arrayListOf()
                }
                val index = cursor.getColumnIndex("event")
                val list = arrayListOf<String>()
                while (cursor.moveToNext()) {
                    val event = cursor.getString(index)
                    list.add(event)
                }
                return list
            } ?: arrayListOf()
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
            arrayListOf()
        }
    }

    private fun reportException(exceptionMessage: String) {
        val ext = HashMap<String, String>()
        // Every failure in this object is sent with this same error_type, together with its stack
        // trace.
        ext["error_type"] = "report sqlite database locked."
        ext["message"] = exceptionMessage
        KibanaDataReport.getInstance().report(ext)
    }
}
