/*
 * Reads the server environment list and the runtime settings from two bundled asset JSON files,
 * and tracks which environment is active. init must run before any other call: it stores the
 * context used for toasts, loads both files and selects environment 0 as current. Environment
 * lookups that find no match show a toast and fall back to the first entry, so an empty list makes
 * them throw.
 */
package com.torvinor.support.config

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 *  项目自带的配置中心
 */
@SuppressLint("StaticFieldLeak")
object ConfigCenter {
    /**
     * 与 Server 相关的多个配置
     */
    private var configs: List<EnvConfig> = ArrayList()

    /**
     * 当前使用的运行环境
     */
    private lateinit var currentConfig: EnvConfig

    private lateinit var runtimeConfig: RuntimeConfig

    /**
     * Used only to show error toasts.
     */
    private lateinit var applicationContext: Context

    fun init(context: Context) {
        applicationContext = context
        configs = loadEnvConfiguration(context)
        runtimeConfig = loadRuntimeConfiguration(context)
        // This must come after configs is filled, because loadConfig searches that list.
        currentConfig = loadConfig(0)
    }

    private fun loadEnvConfiguration(context: Context): List<EnvConfig> {
        return context.assets.open("server_env_config.json").bufferedReader().use {
            Gson().fromJson(it.readText(), object : TypeToken<List<EnvConfig>>() {}.type)
        }
    }

    private fun loadRuntimeConfiguration(context: Context): RuntimeConfig {
        return context.assets.open("runtime_config.json").bufferedReader().use {
            RuntimeConfig(it.readText())
        }
    }

    /**
     *  设置环境
     */
    fun setEnv(env: Int) {
        currentConfig = loadConfig(env)
    }

    fun setEnv(env: Int, gameBiz: String) {
        currentConfig = loadConfig(env, gameBiz)
    }

    /**
     *  利用 ID 加载对应的环境配置
     */
    fun loadConfig(id: Int): EnvConfig {
        for (config in configs) {
            if (config.env == id)
                return config
        }
        showErrorToast("cannot find env: $id in runtime configurations.")
        // For example, an unknown id such as 7 shows a toast and returns the first listed
        // environment instead of failing.
        return configs[0]
    }

    fun loadConfig(id: Int, gameBiz: String): EnvConfig {
        // An empty biz makes the lookup match on id alone.
        if (gameBiz == "") {
            return loadConfig(id)
        }
        for (config in configs) {
            if (config.env == id && config.gameBiz == gameBiz)
                return config
        }
        showErrorToast("cannot find env=${id} && biz=${gameBiz} in runtime configurations.")
        return configs[0]
    }

    fun currentConfig(): EnvConfig {
        return currentConfig
    }

    /**
     * 获取当前所有支持的配置
     */
    fun configurations(): List<EnvConfig> {
        return configs
    }

    fun runtimeConfig(): RuntimeConfig {
        return runtimeConfig
    }

    private fun showErrorToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

}
