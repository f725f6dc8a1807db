/*
 * Caches the resolver chain's answers in SQLite, keyed by host. A row that has not expired answers
 * at once. Otherwise the later resolvers are asked, and a non-empty answer is stored until the
 * chain's expire time. The helper opens the database on first use, so the first resolve creates
 * the table.
 */
package com.landaren.combo.dns.base.resolver.cache

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.landaren.combo.dns.base.chain.IResolveChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import java.net.InetAddress

/**
 * Like RuntimeCacheResolver, but the answers are kept in a database, so they outlive the process.
 */
internal class DatabaseCacheResolver(context: Context) : IComboDnsResolver {
    private val helper = object : SQLiteOpenHelper(context, "combo_dns_cache.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE dns_cache (host TEXT PRIMARY KEY, ips TEXT NOT NULL, expire_time INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    override fun resolve(chain: IResolveChain): List<InetAddress> {
        val host = chain.request()
        // Rows whose expire_time has passed are skipped, not deleted.
        helper.readableDatabase.rawQuery(
            "SELECT ips FROM dns_cache WHERE host = ? AND expire_time > ?",
            arrayOf(host, System.currentTimeMillis().toString())
        ).use {
            if (it.moveToFirst()) return it.getString(0).split(",").map { ip -> InetAddress.getByName(ip) }
        }
        return chain.proceed().also { ips ->
            if (ips.isEmpty()) return@also
            val row = ContentValues().apply {
                put("host", host)
                put("ips", ips.joinToString(",") { it.hostAddress })
                put("expire_time", chain.expireTime())
            }
            // host is the primary key, so an expired row for the same host is overwritten rather
            // than duplicated.
            helper.writableDatabase.insertWithOnConflict("dns_cache", null, row, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    override fun getTag() = "DatabaseCacheResolver"
}
