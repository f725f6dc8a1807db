/*
 * Supplies the URL and response parsing for the HTTP DNS resolver. The URL is signed with an
 * expiry timestamp and an MD5 of host, key and timestamp, and the JSON body is read into DnsData,
 * whose ips list is returned.
 */
package com.landaren.combo.dns.resolver

import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.dns.base.bean.DnsData
import com.landaren.combo.dns.base.resolver.http.AbstractHttpDnsResolver
import com.landaren.combo.utils.JSONHelper

internal class AliDnsResolver(private val testDns: String? = null) : AbstractHttpDnsResolver() {
    override fun decodeIp(data: String): List<String> {
        return try {
            val dnsData = JSONHelper.fromJSON(data, DnsData::class.java)
            // A null parse result, null ips or any exception yields an empty list, which the base
            // class treats as no addresses.
            dnsData?.ips ?: listOf()
        } catch (e: Exception) {
            LogUtils.d(e.message)
            listOf()
        }
    }

    override fun createRequestUrl(host: String): String {
        if (!this.testDns.isNullOrEmpty()) {
            // 测试用dns
            return this.testDns
        }
        // Adds SIGN_TIME (600000 ms) and keeps the first 10 digits, the seconds of a 13-digit
        // millisecond value: 1234567890123 + 600000 = 1234568490123 gives "1234568490".
        val ts = (System.currentTimeMillis() + SIGN_TIME).toString().substring(0, 10)
        val sign = MD5Utils.toMD5("$host-$SIGN_KEY-$ts")
        // The env config may name the HTTPDNS server, in ALI_URL's pattern.
        return String.format(ConfigCenter.currentConfig().url("httpDnsURL").ifEmpty { ALI_URL }, ACCOUNT_ID, host, ts, sign)
    }

    override fun getTag(): String {
        return "AliDnsResolver"
    }

    companion object {
        const val ALI_URL = "http://203.107.1.33/%d/sign_d?host=%s&t=%s&s=%s"
        const val ACCOUNT_ID = 0 // accountId
        const val SIGN_KEY = "YOUR_SIGN_KEY" // 签名密钥
        const val SIGN_TIME = 10 * 60 * 1000 // 过期时间
    }
}
