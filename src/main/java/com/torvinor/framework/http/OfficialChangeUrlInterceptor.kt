package com.torvinor.framework.http

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.support.base.info.SDKInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A request marked with the needed_change_url header goes to its host under the domain prefix
 * the game set (or the env's); the mark itself is not sent.
 */
open class OfficialChangeUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(FrameworkHandler.NEEDED_CHANGE_URL) == null) {
            return chain.proceed(request)
        }
        val builder = request.newBuilder().removeHeader(FrameworkHandler.NEEDED_CHANGE_URL)
        val prefix = SDKInfo.domainPrefix()
        if (prefix.isNotEmpty() && !request.url.host.startsWith(prefix)) {
            builder.url(request.url.newBuilder().host(prefix + request.url.host).build())
        }
        return chain.proceed(builder.build())
    }

    // It keeps no state, so every instance of one class changes a request the same way: a client
    // that already has one (the start adds them from Initializer and FrameworkHandler) needs no other.
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass

    override fun hashCode() = javaClass.hashCode()
}
