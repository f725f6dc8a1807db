package com.landaren.combo.dns.base.bean

/**
 * The HTTPDNS server's answer for one host.
 */
class DnsData(val ips: List<String>? = null)
