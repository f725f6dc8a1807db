/*
 * Routes string-named calls from the combo framework to setters on this object. Most setters
 * forward to InfoModule, and language changes also go to every combo module. Dispatcher.invoke
 * picks a handler by exact name match. Unknown names get a -10 callback only when a callback index
 * is given. Several interface methods are empty here, so callers must use the ForInit and
 * ForInvoke variants to have any effect.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.framework.module.info.InfoModule
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IInitDispatchModule
import org.json.JSONException
import org.json.JSONObject

object DispatchModule : IInitDispatchModule {

    /**
     * The "all" calls, each once for every module; they answer nothing. game_init also fetches the
     * device fingerprint (BaseInfo.gameInit) and tells every game-lifecycle module.
     */
    object Dispatcher : IComboDispatcher {

        /**
         * Only the listed names do anything. game_init calls ComboLoginManager.gameInitSuccess and
         * nothing else here.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                "set_device_id" -> setDeviceId(params)
                "set_env" -> setEnvironmentForInit(params)
                "set_env_and_gamebiz" -> setEnvironmentAndGameBizForInvoke(params)
                "set_language" -> setLanguageForInit(params)
                "set_volume" -> setVolume(params)
                "game_init" -> ComboLoginManager.gameInitSuccess()
                else -> if (index >= 0) {
                    // A negative index means there is no callback slot, so an unknown name is then
                    // dropped silently.
                    DefaultInvokeCallback(index, "").callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }

        /**
         * Every name, known or not, gets ret "-10" (a JSON string, not a number), because no call
         * here returns a value.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }

    override fun setDeviceId(params: String?) = InfoModule.setDeviceId(params)

    /**
     * init, setEnvironment and setLanguage do nothing in this object.
     */
    override fun init(context: Application) {}

    override fun setEnvironmentForInit(params: String?) = InfoModule.setEnvInfo(params)

    override fun setEnvironment(env: Int) {}

    //info_set_env_and_gamebiz
    fun setEnvironmentAndGameBizForInvoke(params: String?) {
        try {
            // Null params becomes an empty string, which JSONObject rejects with a JSONException.
            // That exception is caught below and logged, and no info is set.
            val jsonObject = JSONObject(params ?: "")
            // A missing env or game_biz key also throws a JSONException, so both keys are
            // required.
            val stringEnv = jsonObject.getString("env")
            val gameBiz = jsonObject.getString("game_biz")

            val env = stringEnv.toIntSafely()

            InfoModule.setEnvAndBizInfo(env, gameBiz)
        } catch (e: JSONException) {
            ComboLog.e("info_set_env_and_gamebiz is not the type of json", e)
        }
    }

    override fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String) {
        InfoModule.setEnvAndBizInfo(env, gameBiz)
    }

    override fun setLanguage(lang: String) {}

    /**
     * A null language is ignored. Otherwise InfoModule is updated first, then each combo module
     * gets the same string.
     */
    override fun setLanguageForInit(lang: String?) {
        if (lang == null) return
        InfoModule.updateLanguage(lang)
        ModulesManager.comboModules().forEach { rootImpl ->
            rootImpl.setLanguage(lang)
        }
    }

    // 设置声音
    override fun setVolume(params: String?) {
        // Either internal may be absent. The volume goes to whichever one exists, and neither is
        // required.
        val internal = ComboInternal.noticeInternal()
        internal?.setVolume(params)
        val webViewInternal = ComboInternal.webViewInternal()
        webViewInternal?.setWebViewVolume(params.toIntSafely())
    }
}
