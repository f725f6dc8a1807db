package com.landaren.combo.dns.base.chain

import java.net.InetAddress

interface IResolveChain {
    fun isMob(): Boolean

    /** The host to resolve. */
    fun request(): String

    /** Until when, in milliseconds since the epoch, an answer found now may be kept. */
    fun expireTime(): Long

    /** The answer of the resolvers after this one, empty when none is left. */
    fun proceed(): List<InetAddress>
}
