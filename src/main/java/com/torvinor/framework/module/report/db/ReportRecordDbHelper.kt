/*
 * Creates version 1 of the report database with one table, whose autoincrement _id rises with each
 * insert; onUpgrade is empty, so raising the version keeps the old table as it is.
 */
package com.torvinor.framework.module.report.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The game events waiting for upload, one encrypted report per row.
 */
class ReportRecordDbHelper(context: Context) :
    SQLiteOpenHelper(context, "combo_report_module.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS report_module_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
