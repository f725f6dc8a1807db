package com.landaren.combo.dns.base.chain

import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import java.net.InetAddress

/**
 * The lookup of one host, standing at resolver index: proceed() asks that resolver, handing it the
 * chain at the next index.
 */
internal class DnsResolverChain(
    private val isMob: Boolean,
    private val host: String,
    private val resolvers: List<IComboDnsResolver>,
    private val expireTime: Long,
    private val index: Int
) : IResolveChain {
    override fun isMob() = isMob

    override fun request() = host

    override fun expireTime() = expireTime

    override fun proceed(): List<InetAddress> {
        if (index >= resolvers.size) return listOf()
        return resolvers[index].resolve(DnsResolverChain(isMob, host, resolvers, expireTime, index + 1))
    }
}
