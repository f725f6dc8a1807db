/*
 * Routes the combo dispatcher's string-named "info" calls into SDK-wide caller and environment
 * state held in SDKInfo. Setters write into SDKInfo.callerInfo, and getters read back from SDKInfo
 * and return strings at once. Setting the environment, through setEnvInfo or setEnvAndBizInfo,
 * runs setEnvInternal. That pushes the env and game biz into the config center, the network
 * config, the analytics URL and every combo module, then pulls client config and starts Kibana
 * reporting. From then on isSetEnv is true, and setDomainPrefix no longer changes the prefix, so a
 * domain prefix only counts if it is set before the environment.
 */
package com.torvinor.framework.module.info

import android.app.Application

import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.base.SdkNetConfig
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IInfoModule
import com.landaren.sdk.combo.tracer.ComboTracker
import com.torvinor.framework.DispatchModule
import org.json.JSONObject

object InfoModule : IInfoModule {

    /**
     * The "info" calls: the setters answer nothing, the getters answer at once.
     */
    object Dispatcher : IComboDispatcher {

        /**
         * For an unknown name, an error code of -10 is sent only when index is zero or more; with
         * a negative index the call is dropped without any answer.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                "set_env" -> setEnvInfo(params)
                "set_env_and_gamebiz" -> DispatchModule.setEnvironmentAndGameBizForInvoke(params)
                "set_device_id" -> setDeviceId(params)
                "set_game_params" -> {
                    // Null params or params that are not a JSON object become an empty object, so
                    // optString gives "" for both keys and setGameParams clears game and game biz.
                    val json = try {
                        JSONObject(params ?: "")
                    } catch (e: Exception) {
                        JSONObject()
                    }
                    setGameParams(json.optString("game"), json.optString("game_biz"))
                }
                "set_game_version" -> setGameVersion(params)
                "set_full_game_version" -> setFullGameVersion(params)
                "set_domain_prefix" -> setDomainPrefix(params)
                else -> if (index >= 0) {
                    DefaultInvokeCallback(index, "").callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }

        /**
         * Unknown names do not throw; they return a JSON error string with ret "-10" and this
         * dispatcher's class name.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                "get_device_id" -> getDeviceId()
                "get_channel_id" -> getChannelId()
                "get_sub_channel_id" -> getSubChannelId()
                "get_game" -> getGame()
                "get_game_biz" -> getGameBiz()
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
                }
            }
        }
    }

    override fun init(context: Application) {
        BaseInfo.instance.init(context)
        SDKInfo.initSDKInfo(context)
        ComboTracker.init(context)
    }

    fun updateLanguage(params: String?) {
        // The default depends on region: oversea gives "en", otherwise "zh-cn". A null params
        // stores this default but skips BaseInfo.setLanguage, so strings are only fetched for a
        // language given explicitly.
        val language = if (SdkNetConfig.isOversea()) "en" else "zh-cn"
        SDKInfo.callerInfo.language = params ?: language
        params?.let {
            // The callback only logs how many strings were loaded for the language.
            BaseInfo.instance.setLanguage(it, SDKInfo.envInfo.appId) { lang, strings ->
                if (strings != null) {
                    ComboLog.d("language $lang: ${strings.size} strings")
                } else {
                    ComboLog.w("language $lang: no strings")
                }
            }
        }
    }

    fun setDeviceId(params: String?) {
        // A null id falls back to the id DeviceUtils reads through the current activity.
        SDKInfo.callerInfo.deviceId = params ?: DeviceUtils.getDeviceID(SDKConfig.instance.activity)
    }

    fun setEnvInfo(params: String?) {
        val env = params.toIntSafely()
        SDKInfo.updateWithEnv(env)
        setEnvInternal()
    }

    fun setEnvAndBizInfo(env: Int, gameBiz: String) {
        SDKInfo.updateWithEnvAndGameBiz(env, gameBiz)
        setEnvInternal()
    }

    /**
     * Shared by both environment setters, so both paths end in the same setup.
     */
    private fun setEnvInternal() {
        AbnormalCheck.init()
        val confEnv = SDKInfo.envInfo.env
        ConfigCenter.setEnv(confEnv, SDKInfo.gameBiz())
        SdkNetConfig.setEnv(confEnv.toString())

        // The data report domain is read from currentConfig only after ConfigCenter.setEnv, so the
        // analytics URL follows the env just set.
        AnalysisSDK.getInstance().setUrl(ConfigCenter.currentConfig().dataReportDomain)
        ModulesManager.comboModules().forEach {
            it.setEnvironment(SDKInfo.envInfo.env)
        }
        // Set before the client config pull; from here on setDomainPrefix ignores its input.
        isSetEnv = true

        BaseInfo.instance.pullClientConfig(SDKConfig.instance.activity, SDKInfo.gameBiz())
        KibanaDataReport.instance.start()
    }

    override fun setEnvironment(env: Int) {
    }

    /**
     * False until the first environment setup, and nothing shown here resets it.
     */
    private var isSetEnv = false

    override fun setGameParams(game: String?, gameBiz: String?) {
        // Nulls are stored as "", so callerInfo never holds null for game or game biz.
        SDKInfo.callerInfo.game = game ?: ""
        SDKInfo.callerInfo.gameBiz = gameBiz ?: ""
    }

    fun setGameVersions(gameVersion: String?) {
        SDKInfo.callerInfo.gameVersion = gameVersion ?: ""
    }

    override fun setGameVersion(gameVer: String?) {
        SDKInfo.callerInfo.gameVersion = gameVer ?: ""
    }

    override fun setFullGameVersion(fullGameVer: String?) {
    }

    override fun getDeviceId() = SDKInfo.deviceId()

    override fun getChannelId() = SDKInfo.channelId.toString()

    override fun getSubChannelId() = SDKInfo.subChannelId().toString()

    override fun getGame() = SDKInfo.game()

    override fun getGameBiz() = SDKInfo.gameBiz()

    override fun setLanguage(lang: String) {
    }

    override fun setDomainPrefix(domainPrefix: String?) {
        // Once the environment is set, later prefixes are dropped silently.
        if (isSetEnv.not()) {
            SDKInfo.callerInfo.domainPrefix = domainPrefix ?: ""
        }
    }
}
