package com.landaRen.support.http

import okhttp3.Interceptor

/**
 * The gzip interceptor of the Kotlin client (HttpUtils.kt); the same rule as GzipRequestInterceptor.
 */
class GzipRequestInterceptorKt : Interceptor by GzipRequestInterceptor.getInstance()
