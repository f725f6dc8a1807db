/*
 * Reports each HTTP call made through OkHttp to KibanaDataReport, whether it completes or throws.
 * intercept drives the flow: needReport filters calls, the status code or the exception class
 * picks the alarm and error codes, and the response headers and body supply a trace id and a data
 * payload. reportNetworkAlarm then builds the final map and may override the codes by URL. The
 * open methods needReport and callbackReport are the extension points, while the private helpers
 * only inspect the response.
 */
package com.torvinor.support.base

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import okio.Buffer
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

/**
 * Same reporting flow as OfficialReportInterceptor, on the same okhttp3 and okio classes.
 */
open class ReportInterceptor : Interceptor {
    private val utf8: Charset = Charset.forName("UTF-8")
    /**
     * Placeholder payload used when the body's leading bytes are not plain text.
     */
    private val binaryTips = "binary content"
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Stays 0 when no response was obtained, so failed calls report a status of 0.
        var statusCode = "0"
        var errorCode = NetworkErrCode.NO_ERROR
        var kibanaAlarmCode = KibanaAlarmCode.CODE_SUCCESS
        var url = ""
        var message = ""
        var data: Any? = null
        var tkRequestId = ""
        try {
            val response = chain.proceed(request)
            // Returning here skips all header and body work for calls that are not reported.
            if (!needReport(request,response,null)){
                return response
            }
            url = request.url.toUrl().toString()
            statusCode = response.code.toString()
            //业务code的定义
            kibanaAlarmCode = when (response.code) {
                200 -> {
                    KibanaAlarmCode.CODE_SUCCESS
                }
                in 400..499 -> {
                    KibanaAlarmCode.CODE_NET_4XX
                }
                in 500..599 -> {
                    KibanaAlarmCode.CODE_NET_5XX
                }
                else -> {
                    KibanaAlarmCode.CODE_NET_OTHER
                }
            }
            // Non-success calls carry their status and URL in the message, for example
            // status_code:500,url: followed by the request URL.
            message = if (kibanaAlarmCode != KibanaAlarmCode.CODE_SUCCESS) "status_code:${statusCode},url:${url}" else ""
            val headers = response.headers.toMultimap()
            // Header names from toMultimap are lower-cased and the value is the list's toString,
            // so two trace headers a and b give [a, b].
            tkRequestId = if (headers.isNullOrEmpty() || !headers.containsKey("x-trace-id")) "" else headers["x-trace-id"].toString()

            val responseBody = response.body
            val encoding = response.headers
            // A compressed body (Content-Encoding gzip, compared case-insensitively, with only
            // identity excluded) is not decoded and is reported with null data.
            if (bodyEncoded(encoding)||responseBody == null){
                data = null
            } else {
                val source = responseBody.source()
                // Buffers the full body in memory; the clone read below keeps the original bytes
                // readable downstream.
                source.request(Long.MAX_VALUE)
                val respBuffer = source.buffer
                var charset: Charset? = utf8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(utf8)
                    if (charset == null) {
                        charset = utf8
                    }
                }
                // contentLength is -1 when unknown, and such bodies are still inspected.
                if (responseBody.contentLength() != 0L) {
                    if (isPlaintext(respBuffer)) {
                        try {
                            // Non-object JSON throws JSONException, which is turned into a
                            // json_error entry rather than failing the call.
                            data = JSONObject(respBuffer.clone().readString(charset!!))
                        } catch (e: JSONException) {
                            data = JSONObject().apply {
                                put("json_error", e.message)
                            }
                        }

                    } else {
                        data = binaryTips
                    }
                }else{
                    data = null
                }
            }
            reportNetworkAlarm(
                errorCode = errorCode.code,
                code = kibanaAlarmCode.code,
                url = url,
                message = message,
                data =data,
                statusCode = statusCode,
                tkRequestId = tkRequestId
            )
            return response
        } catch (e: Exception) {
            errorCode = when (e) {
                is RouteException -> {
                    NetworkErrCode.ROUTE_EXCEPTION
                }
                is UnknownHostException -> {
                    NetworkErrCode.HOST_EXCEPTION
                }
                is SocketTimeoutException -> {
                    NetworkErrCode.TIMEOUT_EXCEPTION
                }
                is IOException -> {
                    NetworkErrCode.IO_EXCEPTION
                }
                else -> {
                    NetworkErrCode.UNKONOWN_EXCEPTION
                }
            }
            kibanaAlarmCode = if (errorCode != NetworkErrCode.NO_ERROR) KibanaAlarmCode.CODE_NET_EXCEPTION else kibanaAlarmCode
            // A null response is passed, so the configuration decides with a null status code.
            if (needReport(request,null,e)){
                url = request.url.toUrl().toString()
                message = e.message.toString()
                reportNetworkAlarm(
                    errorCode = errorCode.code,
                    code = kibanaAlarmCode.code,
                    url = url,
                    message = message,
                    data = data,
                    statusCode = statusCode,
                    tkRequestId = tkRequestId
                )
            }
            // The caller receives the same exception after the alarm is sent.
            throw e
        }

    }


    /**
     * 具体上报到数据平台的内容
     */
    private fun reportNetworkAlarm(
        errorCode: String,
        code: Int,
        url: String,
        message: String,
        data: Any?,
        statusCode: String,
        tkRequestId: String
    ) {
        var kibanaCode = code
        var eventCode = errorCode
        // URLs containing neither examplestudio nor examplegames replace both codes with the
        // domain-exception pair, even for a 200.
        if (!url.contains("examplestudio") && !url.contains("examplegames")) {
            kibanaCode = KibanaAlarmCode.CODE_NET_EXCEPTION.code
            eventCode = NetworkErrCode.DOMAIN_EXCEPTION.code
        }
        val reportDataMap = mutableMapOf<String, Any?>()
        reportDataMap["tk_request_id"] = tkRequestId
        reportDataMap["network_url"] = url
        reportDataMap["network_status_code"] = statusCode
        reportDataMap["network_error_code"] = eventCode
        reportDataMap["network_data"] = data
        // The hook runs before module and installer_name are written, so those two keys win over
        // any value the hook sets.
        callbackReport(reportDataMap)
        reportDataMap["module"] = "network"
        if (eventCode == NetworkErrCode.DOMAIN_EXCEPTION.code) {
            // installer_name is added only for domain exceptions.
            reportDataMap["installer_name"] = DeviceUtils.getInstallInfo()
        }
        KibanaDataReport.getInstance().alarm(kibanaCode,message,reportDataMap)
    }

    /**
     * Reads up to 16 UTF-8 code points from a copy of at most 64 leading bytes; a multi-byte
     * character cut off at the 64-byte edge raises EOFException and counts as binary.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64L) buffer.size else 64L
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    /**
     * Returns false when the header is absent or is identity in any case, for example Identity.
     */
    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return contentEncoding != null && !contentEncoding.equals("identity", true)
    }

    /**
     * Lets an override add fields to every report; the base version leaves the map unchanged.
     */
    open fun callbackReport(reportDataMap: MutableMap<String, Any?>){}
    /**
     * A skip_report header equal to true suppresses reporting; otherwise KibanaAlarmConfig decides
     * from the URL and the status code, or from a null status code on failure.
     */
    open fun needReport(request: Request, response: Response? = null, e: java.lang.Exception?=null):Boolean{
        if ("true" == request.header("skip_report")) {
            return false
        }
        val url = request.url.toUrl().toString()
        val statusCode =response?.code
        return KibanaAlarmConfig.needReport(statusCode,url)
    }


}
