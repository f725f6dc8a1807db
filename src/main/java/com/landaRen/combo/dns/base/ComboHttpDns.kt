package com.landaren.combo.dns.base

import android.content.Context

import com.landaren.combo.dns.base.chain.DnsResolverChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import com.landaren.combo.dns.base.resolver.cache.DatabaseCacheResolver
import com.landaren.combo.dns.base.resolver.cache.RuntimeCacheResolver
import com.landaren.combo.interf.IDns

import java.net.InetAddress

/**
 * combo服务解析
 * */
class ComboHttpDns private constructor() : IDns {
    // 生存时间
    private var ttl = 0L

    // 存储所有Dns解析实现
    internal val resolvers = mutableListOf<IComboDnsResolver>()

    override fun lookup(host: String, isMob: Boolean): List<InetAddress> {
        // Expiry is an absolute time. With a ttl of 180000 ms, a lookup at time T gets T + 180000.
        return DnsResolverChain(isMob, host, resolvers, System.currentTimeMillis() + ttl, 0).proceed()
    }

    class Builder {
        // 生存时间
        private var ttl = 0L

        // 存储所有Dns解析实现
        private val resolvers = mutableListOf<IComboDnsResolver>()

        fun ttl(expect: Long): Builder = apply {
            ttl = expect
        }

        fun registerResolver(resolver: IComboDnsResolver): Builder = apply {
            resolvers.add(resolver)
        }

        fun build(context: Context): IDns = ComboHttpDns().apply {
            ttl = this@Builder.ttl

            // Inside apply, resolvers is the new instance's list. It holds the runtime cache, then
            // the database cache, then the registered resolvers, and the chain starts at index 0.
            resolvers.add(RuntimeCacheResolver())
            resolvers.add(DatabaseCacheResolver(context))
            resolvers.addAll(this@Builder.resolvers)
        }

    }
}
