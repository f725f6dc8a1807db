/*
 * Runs the SDK start-up in a fixed order: data reporting, logging, analytics, config center,
 * device identifier, then each combo module's init. It then installs pass-through invoke and
 * callback interceptors and URL-changing HTTP interceptors. Finally it registers a callback that,
 * once config is ready, applies one keep-alive time to the HTTP and download clients.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.framework.http.ChangeUrlInterceptor
import com.torvinor.framework.http.OfficialChangeUrlInterceptor
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.DownloadHelper
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.constants.Keys
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.addInterceptor
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager

internal object Initializer {

    fun start(context: Application) {
        KibanaDataReport.getInstance().init(context)
        // ComboLog.init returns the log config that AnalysisSDK.init needs, so logging must start
        // before analytics.
        val logConfig = ComboLog.init(context, "TorviNor")
        AnalysisSDK.getInstance().init(context, logConfig)
        ConfigCenter.init(context)
        DeviceUniqueIdentifier.init(context)
        ModulesManager.comboModules().forEach {
            it.init(context)
        }
        // The invoke interceptor always proceeds, and the callback interceptor returns false for
        // every callback.
        ComboInternal.registerInvokeInterceptor { it.proceed() }
        ComboInternal.registerCallbackInterceptor { false }
        // The same ChangeUrlInterceptor instance goes to HttpUtils and to OkhttpHelper's clients.
        // The official one goes only to the top-level addInterceptor.
        val interceptor = ChangeUrlInterceptor()
        val interceptorOfficial = OfficialChangeUrlInterceptor()
        HttpUtils.addInterceptor(interceptor)
        addInterceptor(interceptorOfficial)
        OkhttpHelper.addOkHttpClientsInterceptor(interceptor)
        BaseInfo.getInstance().registerConfigReadyCallback(object : BaseInfo.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {
                var httpKeepAliveTime = (config[Keys.HTTP_KEEP_ALIVE_TIME])?.let {
                    try {
                        it.toString().toDouble().toInt()
                    } catch (e: NumberFormatException) {
                        ComboLog.w("format http_keep_alive_time exception", e)
                        return
                    }

                } ?: 0
                // Zero or negative values are skipped, so the clients keep their own defaults.
                if (httpKeepAliveTime <= 0) {
                    return
                }
                // Values are capped at 300, so 500 becomes 300.
                if (httpKeepAliveTime > 300) {
                    httpKeepAliveTime = 300
                }
                // All four setters get the same value.
                HttpUtils.resetKeepAliveConnectTime(httpKeepAliveTime)
                com.landaRen.support.http.resetKeepAliveConnectTime(httpKeepAliveTime)
                OkhttpHelper.resetKeepAliveConnectTime(httpKeepAliveTime)
                DownloadHelper.getInstance().resetKeepAliveConnectTime(httpKeepAliveTime)
            }
        })
    }
}
