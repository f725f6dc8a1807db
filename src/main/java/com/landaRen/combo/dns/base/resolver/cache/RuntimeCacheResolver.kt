package com.landaren.combo.dns.base.resolver.cache

import com.landaren.combo.dns.base.chain.IResolveChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * Answers from memory until an answer expires; else asks the resolvers after it and keeps what
 * they found, until the chain's expire time.
 */
internal class RuntimeCacheResolver : IComboDnsResolver {
    // host -> (addresses, expire time)
    private val cache = ConcurrentHashMap<String, Pair<List<InetAddress>, Long>>()

    override fun resolve(chain: IResolveChain): List<InetAddress> {
        cache[chain.request()]?.let { (ips, expireTime) ->
            if (System.currentTimeMillis() < expireTime) return ips
        }
        return chain.proceed().also {
            if (it.isNotEmpty()) cache[chain.request()] = it to chain.expireTime()
        }
    }

    override fun getTag() = "RuntimeCacheResolver"
}
