/*
 * Resolves a host name by asking an HTTP DNS endpoint through a shared OkHttp client, and hands
 * off to the next resolver in the chain when it cannot. resolve builds the URL with the subclass's
 * createRequestUrl and sends it asynchronously. It then waits on a CompletableFuture that the
 * OkHttp callback completes, and the subclass's decodeIp turns the response body into address
 * strings. When the chain reports isMob, each step also records a tracking event through
 * H5LogProxy.
 */
package com.landaren.combo.dns.base.resolver.http

import android.os.Build
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dns.base.chain.IResolveChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import com.landaren.combo.trace.H5LogProxy
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.CompletableFuture
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal abstract class AbstractHttpDnsResolver : IComboDnsResolver {

    /**
     * Returns the callback's list even when it is empty. HTTP failures, error statuses and
     * decoding exceptions all complete the future with an empty list instead of falling through,
     * so chain.proceed() is reached only below API 24 or when enqueueing or waiting throws.
     */
    override fun resolve(chain: IResolveChain): List<InetAddress> {
        val mob = chain.isMob()
        // CompletableFuture needs API 24, so older devices skip HTTP DNS entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val future = CompletableFuture<List<InetAddress>>()
            if (mob) {
                H5LogProxy.recordEvent(mapOf("event_name" to "dns_request", "server_host" to chain.request()))
            }
            val request = Request.Builder()
                .url(createRequestUrl(chain.request()))
                .get()
                .build()
            try {
                val ipList = mutableListOf<InetAddress>()
                // The list is filled on OkHttp's callback thread and reaches the waiting caller
                // only through future.complete.
                okHttpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        if (mob) {
                            H5LogProxy.recordEvent(mapOf("event_name" to "dns_request_failed", "request_failed" to e.message))
                        }
                        future.complete(listOf())
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            if (response.isSuccessful) {
                                // A null body skips decoding and still completes with the empty
                                // ipList.
                                response.body?.string()?.let { body ->
                                    val result = decodeIp(body)

                                    if (result.isEmpty() && mob) {
                                        H5LogProxy.recordEvent(
                                            mapOf(
                                                "event_name" to "dns_request_failed",
                                                "request_failed" to body,
                                                "server_failed" to "${response.code}[${response.message}]"
                                            )
                                        )
                                    }
                                    LogUtils.d("${chain.request()}: ${result.toString()}")
                                    // Each string goes through InetAddress.getByName. One that
                                    // fails throws into the catch below, which discards any
                                    // addresses already added.
                                    ipList.addAll(result.map { InetAddress.getByName(it) })
                                }
                                future.complete(ipList)
                            } else {
                                if (mob) {
                                    H5LogProxy.recordEvent(
                                        mapOf(
                                            "event_name" to "dns_request_failed",
                                            "request_failed" to response.body?.string(),
                                            "server_failed" to "${response.code}[${response.message}]"
                                        )
                                    )
                                }
                                response.close()

                                future.complete(listOf())
                            }
                        } catch (ie: Exception) {
                            H5LogProxy.recordEvent(mapOf("event_name" to "dns_request_failed", "request_failed" to ie.message))
                            future.complete(listOf())
                        }
                    }
                })
                // 阻塞等待异步请求结果
                return future.get()
            } catch (e: Exception) {
                if (mob) {
                    H5LogProxy.recordEvent(mapOf("event_name" to "dns_request_failed", "request_failed" to e.message))
                }
                LogUtils.d(e.message)
            }
        }
        return chain.proceed()
    }

    /**
     * 创建http FULL 访问url
     */
    abstract fun createRequestUrl(host: String): String

    /**
     * 解析dns请求结果
     */
    abstract fun decodeIp(data: String): List<String>

    companion object {
        @JvmStatic
        private val okHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder().build()
        }
    }
}
