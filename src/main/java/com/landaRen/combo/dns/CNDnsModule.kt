/*
 * Reads the product config once it is ready and, when httpdns_enable is "true", builds a
 * ComboHttpDns that getInstance then hands out. The TTL is kept here in seconds and is turned into
 * milliseconds only when the instance is built. testDns is read only inside buildInstance, so
 * setDnsIpTest changes the resolver only if it runs before the config callback fires. Dispatcher
 * maps string function names to setDnsIpTest and getHttpDnsConfig, and answers unknown names with
 * code -10.
 */
package com.landaren.combo.dns

import android.app.Application
import android.content.Context

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.dns.base.ComboHttpDns
import com.landaren.combo.dns.resolver.AliDnsResolver
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IDns
import com.landaren.combo.interf.IDnsModuleInternal

import org.json.JSONObject

/**
 * 国内版本DnsModule: 提供Httpdns服务
 * */
object CNDnsModule : IDnsModuleInternal {
    private var testDns: String? = null
    private var enableHttpDns = false
    /**
     * Seconds, 180 by default; it keeps this value when the config gives no expire time or one
     * that fails to parse.
     */
    private var ttl = 60 * 3

    // combo提供的http dns服务实例
    private var instance: IDns? = null

    const val GET_HTTP_DNS_CONFIG = "get_httpdns_config"
    const val SET_HTTP_DNS = "httpdns_ip"

    override fun init(context: Application) {
        /**
         * 拉配置
         *
         * 开启Dns功能 && 指定了时间, 使用指定时间缓存, 否则使用默认缓存
         *
         * */
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {
                // 读取配置
                if (config["httpdns_enable"].toString() == "true") {
                    enableHttpDns = true

                    config["httpdns_cache_expire_time"]?.let {
                        try {
                            // Going through Double accepts values like "300.5", which becomes 300;
                            // a non-numeric string throws, and ttl keeps its earlier value.
                            ttl = it.toString().toDouble().toInt()
                        } catch (e: Exception) {
                            LogUtils.d(e.message)
                        }
                    }

                    // 构建httpdns实例
                    instance = buildInstance(context)
                }
            }

            override fun whenFail(config: Map<String, Any>) {
            }
        })
    }

    /**
     * Null until the config has arrived with HTTP DNS enabled.
     */
    override fun getInstance(): IDns? {
        return instance
    }

    internal fun buildInstance(context: Context): IDns {
        return ComboHttpDns.Builder()
            .ttl(ttl * 1000L) // 秒转为毫秒
            .registerResolver(AliDnsResolver(testDns)) // 阿里云域名解析
            .build(context)
    }

    fun setDnsIpTest(params: String?) {
        testDns = params
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }


    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            val str = params ?: ""
            when (functionName) {
                SET_HTTP_DNS -> {
                    setDnsIpTest(str)
                }

                else -> {
                    // A negative index means the caller expects no callback, so an unknown name is
                    // dropped silently.
                    if (index >= 0) {
                        DefaultInvokeCallback(
                            index,
                            ""
                        ).callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val str = params ?: ""

            return when (functionName) {
                GET_HTTP_DNS_CONFIG -> {
                    getHttpDnsConfig(str).toString()
                }

                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
                }
            }
        }
    }

    /**
     * params is not used; before any config the result is
     * {"httpdns_enable":false,"httpdns_cache_expire_time":180,"httpdns_env":"cn"}, with the TTL
     * still in seconds.
     */
    fun getHttpDnsConfig(params: String?): String {
        val data = with(JSONObject()) {
            put("httpdns_enable", enableHttpDns)
            put("httpdns_cache_expire_time", ttl)
            put("httpdns_env", "cn")
            this
        }
        return data.toString()
    }
}
