/*
 * Wraps each OkHttp call so that its outcome is sent as a network alarm through KibanaDataReport.
 * intercept proceeds down the chain and asks needReport whether this call should be reported. It
 * then maps the HTTP status, or the thrown exception, to an alarm code and an error code, and
 * passes them to reportNetworkAlarm. On success it also captures the trace header and a JSON copy
 * of the body, using bodyEncoded and isPlaintext to decide whether the body can be read as text.
 * Subclasses can veto reports through needReport and add fields through callbackReport, and the
 * response is returned or the exception rethrown after reporting.
 */
package com.torvinor.support.base

import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

open class OfficialReportInterceptor : Interceptor {
    private val utf8: Charset = Charset.forName("UTF-8")
    /**
     * Stored as network_data in place of a body whose first bytes look binary.
     */
    private val binaryTips = "binary content"
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var errorCode = NetworkErrCode.NO_ERROR
        var kibanaAlarmCode = KibanaAlarmCode.CODE_SUCCESS
        var data: Any? = null
        var tkRequestId = ""
        var statusCode = "0"
        var url : String ; var message = ""
        try {
            // needReport sees the live response here, so an override can decide by status code or
            // headers before any body is read.
            var response = chain.proceed(request)
            //满足一定的条件才去上报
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
            // For a 404 the message reads status_code:404,url: followed by the request URL; a 200
            // sends an empty message.
            message = if (kibanaAlarmCode != KibanaAlarmCode.CODE_SUCCESS) "status_code:${statusCode},url:${url}" else ""
            val headers = response.headers.toMultimap()
            // toMultimap keys are lower-case and each value is a list, so a trace header with
            // value abc is stored as the string [abc].
            tkRequestId = if (headers.isNullOrEmpty() || !headers.containsKey("x-trace-id")) "" else headers["x-trace-id"].toString()

            val responseBody = response.body
            val encoding = response.headers
            // Any Content-Encoding other than identity, such as gzip, skips body capture because
            // those bytes would not read as text.
            if (bodyEncoded(encoding) || responseBody == null) {
                data = null
            } else {
                val source = responseBody.source()
                // Pulls the whole body into the source's buffer; parsing a clone of that buffer
                // below leaves the bytes in place for whoever consumes the response.
                source.request(java.lang.Long.MAX_VALUE)
                val respBuffer = source.buffer
                var charset: Charset? = utf8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(utf8)
                    if (charset == null) {
                        charset = utf8
                    }
                }
                // A length of -1 (unknown) is still parsed; only a body declared empty is skipped.
                if (responseBody.contentLength() != 0L) {
                    if (isPlaintext(respBuffer)) {
                        try {
                            // Only a JSON object parses; a JSON array or plain text lands in the
                            // catch and is reported as a json_error object instead of failing the
                            // call.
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
            reportNetworkAlarm(errorCode = errorCode.code,code = kibanaAlarmCode.code,url = url,message = message,data =data,statusCode = statusCode,tkRequestId = tkRequestId)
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
            // needReport gets a null response, so KibanaAlarmConfig sees a null status code for a
            // call that threw.
            if (needReport(request,null,e)){
                url = request.url.toUrl().toString()
                message = e.message.toString()
                reportNetworkAlarm(errorCode = errorCode.code,code = kibanaAlarmCode.code,url = url,message = message,statusCode = statusCode,tkRequestId = tkRequestId,data = data)
            }
            // Rethrown after reporting so the caller still sees the failure.
            throw e
        }

    }


    /**
     * @param data 具体上报到数据平台的内容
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
        // A URL containing neither marker is reported as a domain exception whatever its status,
        // and gets the installer name added below.
        var kibanaCode = code
        var eventCode = errorCode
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
        // Overrides see the map before module is set, so a module key they add is overwritten with
        // network.
        callbackReport(reportDataMap)
        reportDataMap["module"] = "network"
        if (eventCode == NetworkErrCode.DOMAIN_EXCEPTION.code) {
            reportDataMap["installer_name"] = DeviceUtils.getInstallInfo()
        }

        KibanaDataReport.getInstance().alarm(kibanaCode,message,reportDataMap)
    }

    /**
     * Samples at most the first 64 bytes and 16 code points: a control character that is not
     * whitespace, such as NUL, marks the body binary, while tab and newline pass.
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

    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return contentEncoding != null && !contentEncoding.equals("identity", true)
    }

    /**
     * Runs on every report with the map built so far; the default adds nothing.
     */
    open fun callbackReport(reportDataMap: MutableMap<String, Any?>){}
    /**
     * A request carrying the header skip_report with value true is never reported; otherwise
     * KibanaAlarmConfig decides from the URL and the status code, which is null when the call
     * threw.
     */
    open fun needReport(request:Request,response: Response? = null,e:Exception?=null):Boolean{
        if ("true" == request.header("skip_report")) {
            return false
        }
        val url = request.url.toUrl().toString()
        val statusCode =response?.code
        return KibanaAlarmConfig.needReport(statusCode,url)
    }


}
