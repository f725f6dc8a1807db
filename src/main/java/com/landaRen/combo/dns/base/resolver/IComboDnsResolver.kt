package com.landaren.combo.dns.base.resolver

import com.landaren.combo.dns.base.chain.IResolveChain
import java.net.InetAddress

/**
 * One link of the resolver chain: answers the chain's host itself, or hands on with
 * chain.proceed().
 */
interface IComboDnsResolver {
    fun resolve(chain: IResolveChain): List<InetAddress>

    fun getTag(): String
}
