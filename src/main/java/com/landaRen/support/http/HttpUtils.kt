/*
 * Holds one shared OkHttp client and one Retrofit per base URL, and sets the notice strings stored
 * in S. create builds or reuses the Retrofit for a URL and returns a service proxy. addInterceptor
 * and resetKeepAliveConnectTime replace the client with a rebuilt copy, but Retrofits already
 * cached keep their old client, so make those changes before the first create for a URL.
 */
package com.landaRen.support.http

import android.text.TextUtils

import com.landaRen.support.constants.S
import com.landaRen.support.utils.LogUtils

import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

    /**
     * Seconds, used both as the connect timeout and as the keep-alive time of the default pool.
     */
    private const val TIME_OUT = 20

    var fontsPath: String? = null

    /**
     * Keys are held weakly, so an entry can vanish once its URL string is otherwise unreachable,
     * and create then builds a fresh Retrofit.
     */
    private val mRetrofits = WeakHashMap<String, Retrofit?>()
    private val httpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            LogUtils.d(message)
        }
    })
    private val interceptor: Interceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
    }
    private val networkInterceptor: Interceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
    }
    /**
     * Application interceptors run in the order added: pass-through, gzip, logging. The pool keeps
     * at most 5 idle connections.
     */
    private var okHttpClient = run {
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(interceptor)
        builder.addInterceptor(GzipRequestInterceptor.getInstance())
        builder.addInterceptor(httpLoggingInterceptor)
        builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.addNetworkInterceptor(networkInterceptor)
        builder.connectionPool(ConnectionPool(5, TIME_OUT.toLong(), TimeUnit.SECONDS))
        builder.build()
    }


    suspend fun <T> map(call: suspend CoroutineScope.() -> BaseResponse<T>): Result<T> {
        return APIUtils.wrap(call)
    }

    fun <T> create(clazz: Class<T>, baseUrl: String): T {
        return create(baseUrl).create(clazz)
    }

    /**
     * Synchronized so that threads asking for the same new base URL share one Retrofit.
     */
    @Synchronized
    private fun create(baseUrl: String): Retrofit {
        var mRetrofit = mRetrofits[baseUrl]
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient).build()
            mRetrofits[baseUrl] = mRetrofit
        }
        return requireNotNull(mRetrofit)
    }


    /**
     * 添加提示语
     *
     * @param unknownHost 未知的主机
     * @param timeOut     超时
     * @param loading     加载
     */
    fun setNoticeWords(unknownHost: String?, timeOut: String?, loading: String?) {
        // A null or empty argument leaves the current text in S unchanged.
        if (!TextUtils.isEmpty(unknownHost)) {
            S.unknowHost = unknownHost
        }
        if (!TextUtils.isEmpty(timeOut)) {
            S.httpTimeOut = timeOut
        }
        if (!TextUtils.isEmpty(loading)) {
            S.loading = loading
        }
    }

    /**
     * @param httpError429 429 提示语
     * @param httpError4xx 4xx 提示语，末尾追加 "(%s)"
     * @param httpErrorServer5xx 5xx 提示语，末尾追加 "(%s)"
     */
    fun setTimeOutNotice(httpError429: String?, httpError4xx: String?, httpErrorServer5xx: String?) {
        S.httpError429 = httpError429
        // Stored without checks. For example, "Server busy" becomes "Server busy(%s)", which
        // leaves a format slot.
        S.httpError4xx = "$httpError4xx(%s)"
        S.httpErrorServer5xx = "$httpErrorServer5xx(%s)"
    }

    /**
     * 添加Interceptor
     * @param interceptor Interceptor
     * @param append Interceptor添加在最后[true]还是在网络[httpLoggingInterceptor]前面[false]
     */
    @JvmOverloads
    fun addInterceptor(interceptor: Interceptor, append: Boolean = false) {
        // The equality check skips an interceptor that is already present, so a repeat call does
        // nothing.
        if (!okHttpClient.interceptors.contains(interceptor)) {
            val builder = okHttpClient.newBuilder()
            if (append) {
                builder.interceptors().add(interceptor)
            } else {
                // Inserting at the logging interceptor's index places the new one just ahead of
                // it: [pass-through, gzip, logging] becomes [pass-through, gzip, new, logging].
                // Passing append places it after logging instead.
                builder.interceptors().add(okHttpClient.interceptors.indexOf(httpLoggingInterceptor), interceptor)
            }
            okHttpClient = builder.build()
            LogUtils.d("okHttpClient: ${okHttpClient.interceptors}")
        }
    }

    /**
     * 重设Keep-Alive时间
     * @param time 秒
     */
    fun resetKeepAliveConnectTime(time: Int) {
        // Only the keep-alive time changes; the limit stays at 5 idle connections, and connections
        // in the old pool are not carried over.
        okHttpClient = okHttpClient.newBuilder().connectionPool(ConnectionPool(5, time.toLong(), TimeUnit.SECONDS)).build()
    }
