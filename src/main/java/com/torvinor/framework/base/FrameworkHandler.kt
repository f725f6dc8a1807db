/*
 * Routes string-named calls from the game to dispatchers held by ModulesManager and to legacy
 * BaseModule instances loaded from the channel config. attachBaseContext must run first, because
 * it fills the module map and the callback manager that the other methods read. init then sets the
 * app status and SDK config and installs the URL-changing interceptors. A name is split at its
 * first underscore: the prefix picks a dispatcher or module, and the prefix "all" broadcasts to
 * every module and dispatcher. Calls and results are reported through ComboDataReportUtils, and
 * callbacks are posted to the main thread.
 */
package com.torvinor.framework.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.framework.ComboCallback
import com.torvinor.framework.http.ChangeUrlInterceptor
import com.torvinor.framework.http.OfficialChangeUrlInterceptor
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FileUtils
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.base.SdkNetConfig
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.torvinor.support.config.ConfigCenter
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.addInterceptor
import com.landaRen.support.utils.AppStatusManager
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONException
import org.json.JSONObject

@Deprecated("不建议使用")
class FrameworkHandler private constructor() {
    companion object {
        /**
         * Both accessors return the same holder instance; the JvmName keeps this property's getter
         * from clashing with getInstance() on the JVM.
         */
        val instance: FrameworkHandler
            @JvmName("instanceProperty") get() = FrameworkHolder.holder

        fun getInstance(): FrameworkHandler {
            return FrameworkHolder.holder
        }

        /**
         * ALL is the prefix that makes invoke broadcast; FUNC_NAME and MODULE_NAME are the keys of
         * the map parseFuncName returns.
         */
        const val ALL = "all"
        const val FUNC_NAME = "func_name"
        const val MODULE_NAME = "module_name"

        const val NEEDED_CHANGE_URL = "needed_change_url"
    }
    /**
     * holder is created once, the first time it is read, so the private constructor runs a single
     * time.
     */
    private object FrameworkHolder {
        val holder = FrameworkHandler()
    }

    /**
     * Bound to the main looper, so callback delivers on the UI thread whichever thread calls it.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by module name, as parsed from the channel config; null until attachBaseContext runs.
     */
    private var modules: Map<String, BaseModule>? = null

    // 模块通信，模块间通信CallbackManager
    private lateinit var moduleCallbackManager : ModuleCallbackManager
    /**
     * Order matters: the ComboLog.init result is passed to AnalysisSDK, and the module map must
     * exist before register. Calling moduleCallback before this throws, because
     * moduleCallbackManager is lateinit.
     */
    fun attachBaseContext(context: Context) {
        //init KibanaDataReport
        KibanaDataReport.getInstance().init(context)
        // init log first
        val logInit = ComboLog.init(context, "TorviNor")
        // init analysis with the log init result
        AnalysisSDK.getInstance().init(context, logInit)
        ConfigCenter.init(context)
        // init modules callback manager
        moduleCallbackManager = ModuleCallbackManager()
        modules = FileUtils.parseChannelConfig(context)
        // register module callbacks
        moduleCallbackManager.register(modules)
    }
    /**
     * The interceptor fields below are set when the object is constructed, so they already exist
     * by the time init uses them.
     */
    fun init(activity: Activity, callback: ComboCallback) {
        val appStatusManager = AppStatusManager.getInstance()
        appStatusManager.setAppStatus(AppStatusManager.AppStatus.STATUS_NORMAL)

        SDKConfig.getInstance().init(activity, callback)
        // The same ChangeUrlInterceptor instance goes to both HttpUtils and the OkHttp clients;
        // the Kotlin variant goes through addInterceptor.
        HttpUtils.addInterceptor(changeUrlInterceptor)
        addInterceptor(changeUrlInterceptorKt)
        OkhttpHelper.addOkHttpClientsInterceptor(changeUrlInterceptor)
    }

    private val changeUrlInterceptor = ChangeUrlInterceptor()
    private val changeUrlInterceptorKt = OfficialChangeUrlInterceptor()

    /**
     * A dispatcher keyed by the prefix wins and gets only the suffix ("db_dbinit" sends "dbinit"
     * to "db"). Otherwise a legacy module whose name matches the prefix gets the full name.
     * Otherwise a -10 error JSON is returned.
     */
    fun invokeReturn(funcName: String, params: String?): String? {
        val funcPair = splitInvokeFunc(funcName)
        val dispatcher = ModulesManager.dispatchers()[funcPair?.first ?: ""]
        if (dispatcher != null && funcPair?.second != null) {
            val invokeReturn = dispatcher.invokeReturn(funcPair.second, params)
            ComboDataReportUtils.report("callback", funcName, params, invokeReturn)
            return invokeReturn
        }
        ComboDataReportUtils.report("invokeReturn", funcName, params)
        val funcResult = parseFuncName(funcName)
        // With no underscore, funcResult is null and the key lookup finds nothing. modules must be
        // loaded, or the !! throws.
        if (modules?.containsKey(funcResult?.get(MODULE_NAME))!!) {
            val result = modules!![funcResult?.get(MODULE_NAME)]!!.invokeReturn(funcName, params)
            ComboDataReportUtils.report("callback", funcName, params, result)
            return result
        }
        // funcName and data are null here, so the JSON holds only ret and msg.
        val result = getResultJson(-10, "no such method " + funcName, null, null)
        ComboDataReportUtils.report("callback", funcName, params, result)
        return result
    }

    @Throws(Throwable::class)
    operator fun invoke(funcName: String, params: String?, index: Int) {
        if (modules == null) {
            throw RuntimeException(
                "Improper initialization of framework, modules not loaded!"
            )
        }
        var targetParams = params
        var targetFuncName = funcName
        ComboDataReportUtils.report("invoke", targetFuncName, targetParams)
        // Both enter-game names notify every IGameLifecycle module with role_id and server_id, so
        // params must be a JSON object string here.
        if (targetFuncName == "login_enter_game" || targetFuncName == "login_will_enter_game") {
            ModulesManager.comboModules().forEach { module ->
                if (module is IGameLifecycle) {
                    JSONObject(targetParams).let {
                        module.onGameEnter(
                            it.optString("role_id") ?: "",
                            it.optString("server_id") ?: ""
                        )
                    }
                }
            }
        }
        // These events become broadcasts: "login_level_up" becomes "all_level_up".
        // login_will_enter_game is not renamed and goes on to its own prefix.
        targetFuncName = when (targetFuncName) {
            "login_enter_game", "login_create_role", "login_level_up" -> {
                targetFuncName.replaceFirst("login", "all")
            }
            else -> targetFuncName
        }
        // 切换环境
        if (targetFuncName == "all_set_env") {
            // "all_set_env" becomes "info_set_env", so it goes to the "info" target instead of
            // broadcasting. params must parse as an int, and null params return with no dispatch.
            // ConfigCenter.setEnv runs first, so currentConfig() yields the new report domain.
            targetFuncName = targetFuncName.replaceFirst("all", "info")
            params?.let {
                val env = it.toInt()
                ConfigCenter.setEnv(env)
                SdkNetConfig.setEnv(it)
                AnalysisSDK.getInstance().setUrl(ConfigCenter.currentConfig().dataReportDomain)
            } ?: return
        }
        // Needs a JSON object with "env" and "game_biz"; a missing key or bad JSON is caught,
        // logged, and ends the call. The name is only renamed to info_ once "env" has been read.
        if (targetFuncName == "all_set_env_and_gamebiz") {
            try {
                JSONObject(params).apply {
                    val env = getString("env")
                    targetFuncName = targetFuncName.replaceFirst("all", "info")
                    val gameBiz = getString("game_biz")
                    ConfigCenter.setEnv(env.toIntSafely(), gameBiz)
                    SdkNetConfig.setEnv(env)
                    AnalysisSDK.getInstance().setUrl(ConfigCenter.currentConfig().dataReportDomain)
                }
            } catch (e: JSONException) {
                ComboLog.w("all_set_env_and_gamebiz  param is not the type of json", e)
                return
            }
        }

        // Parsed after the renames, so MODULE_NAME reflects the final prefix.
        val funcResult = parseFuncName(targetFuncName)
        // 国内版返回zh-cn
        if (targetFuncName == "all_set_language") {
            // Domestic builds always pass "zh-cn"; oversea builds pass "en" only when params is
            // empty, and otherwise pass params through.
            if (!SdkNetConfig.isOversea()) {
                targetParams = "zh-cn"
            } else {
                if (TextUtils.isEmpty(params)) {
                    targetParams = "en"
                }
            }
        }

        // all_game_init is done by the "all" dispatcher, which the broadcast below reaches.

        if (targetFuncName == "all_set_volume") {
            // The volume is forwarded with the raw params, and the broadcast below still happens.
            ComboInternal.noticeInternal()?.setVolume(params)
        }

        // Each module gets the name with "all" replaced by its key, so module "pay" receives
        // "pay_set_language". Each dispatcher receives the suffix "set_language" with index -1.
        if (ALL == funcResult?.get(MODULE_NAME)) {
            modules?.let {
                it.forEach { (key, module) ->
                    module.invoke(targetFuncName.replaceFirst("all", key), targetParams)
                }
            }
            splitInvokeFunc(targetFuncName)?.let {
                ModulesManager.dispatchers().values.forEach { dispatcher ->
                    dispatcher.invoke(it.second, targetParams, -1)
                }
            }
            return
        }

        // Outside a broadcast, a matching dispatcher takes the call and returns. Otherwise a
        // matching legacy module gets the full name, and a name that matches neither is dropped
        // silently.
        splitInvokeFunc(targetFuncName)?.also {
            ModulesManager.dispatchers()[it.first]?.also { dispatcher ->
                dispatcher.invoke(it.second, params, -1)
                return
            }
            modules?.let {
                funcResult?.get(MODULE_NAME)?.also { moduleName ->
                    if (it.containsKey(moduleName)) {
                        modules!![moduleName]!!.invoke(targetFuncName, targetParams)
                    }
                }
            }
        }
    }

    /**
     * Empty when attachBaseContext has not loaded the modules.
     */
    fun legacyModules(): Collection<BaseModule> = modules?.values ?: emptyList()

    fun callback(funcName: String?, data: String?) {
        // If CallbackHandler.getInstance() is null when the post runs, the result is not
        // delivered.
        mMainHandler.post {
            CallbackHandler.getInstance()?.callback(funcName, data)
        }
    }

    // 模块回调
    fun moduleCallback(moduleName: String?, result: String?) {
        // Lookup and delivery by module name are handled by ModuleCallbackManager.
        moduleCallbackManager.callback(moduleName, result)
    }

    @Deprecated("通过ComboParam 注解的IInvokeCallback进行回调")
    fun getResultJson(
        code: Int,
        msg: String,
        funcName: String? = null,
        data: Map<String, Any?>? = null
    ): String {
        // Serialized by GsonUtils; keys whose argument is null are left out entirely.
        val map = HashMap<String, Any?>()
        map["ret"] = code
        map["msg"] = msg
        if (funcName != null) {
            map["funcName"] = funcName
        }
        if (data != null) {
            map["data"] = data
        }
        return GsonUtils.toString(map)
    }

    /**
     * Copies only the top-level keys; nested values stay whatever JSONObject.get returns for them.
     */
    fun getMap(jsonObj: JSONObject): Map<String, Any> {
        val result = HashMap<String, Any>()
        val iterator: Iterator<*> = jsonObj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next() as String
            try {
                val value = jsonObj[key]
                result[key] = value
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return result
    }

    // 解析方法: module_funcName
    fun parseFuncName(funcName: String): Map<String, String>? {
        // Returns null for an empty name or one without an underscore. For example,
        // "all_get_apk_channel" gives module_name "all" and func_name "getApkChannel".
        if (TextUtils.isEmpty(funcName)) {
            return null
        }
        if (!Regex("_").containsMatchIn(funcName)) {
            return null
        }
        val result: MutableMap<String, String> = HashMap()
        val firstIndex = funcName.indexOf("_")
        // 模块名
        result["module_name"] = funcName.substring(0, firstIndex)
        // db - dbinit
        val realFuncName = standardFuncName(funcName.substring(firstIndex + 1, funcName.length))
        // 方法名
        result["func_name"] = realFuncName
        return result
    }

    /**
     * 模块间通信
     * 从甲到乙：moduleCall(module1, module2, a, xx)
     * 从甲到所有：moduleCall(module1, "", a, xxx)
     */
    fun moduleCall(fromModuleName: String, moduleName: String? = "", funcName: String?, params: String?) {
        // An empty or null moduleName sends the call to every loaded module. A name that is not in
        // the map is ignored.
        ComboLog.i("module call fromModuleName-->$fromModuleName,moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return
        }
        if (TextUtils.isEmpty(moduleName)) {
            // module name 为空 为所有
            modules?.values?.forEach {
                it.moduleCall(fromModuleName, funcName, params)
            }
        } else {
            if (modules!!.containsKey(moduleName)) {
                modules!![moduleName]!!.moduleCall(fromModuleName, funcName, params)
            }
        }
    }

    // 模块间通信
    @Deprecated("请直接使用ComboInternal进行模块间的交互")
    fun moduleCallReturn(moduleName: String?, funcName: String?, params: String? = ""): String {
        // Returns "" when modules are not loaded, when funcName is null, or when the module is
        // unknown.
        ComboLog.i("module call return moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return ""
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return ""
        }
        if (modules!!.containsKey(moduleName)) {
            return modules!![moduleName]!!.moduleCallReturn(funcName, params)
        }
        return ""
    }

    /**
     * Returns only the camel-cased part, or null when parseFuncName rejects the name.
     */
    fun getFuncName(str: String): String? {
        return parseFuncName(str)?.get(FUNC_NAME)
    }

    /**
     * 标准化对外方法名，下划线分隔转为驼峰
     * get_apk_channel => getApkChannel
     */
    private fun standardFuncName(funcName: String): String {
        return if (!funcName.contains("_")) {
            funcName
        } else {
            val methodSplit = funcName.split("_".toRegex()).toTypedArray()
            // Trailing empty pieces are cut off, so "get_apk_channel_" splits to [get, apk,
            // channel, ""], keeps three pieces and joins them to "getApkChannel".
            val lastNotEmptyIndex = methodSplit.indexOfLast { it.isNotEmpty() }
            val lastNotEmpty = methodSplit.withIndex().filter { it.index <= lastNotEmptyIndex }.map { it.value }.toTypedArray()
            for (i in 1 until lastNotEmpty.size) {
                lastNotEmpty[i] = captureName(lastNotEmpty[i])
            }
            lastNotEmpty.joinToString(separator = "")
        }
    }

    /**
     * 首字母大写
     */
    private fun captureName(name: String): String {
        val cs = name.toCharArray()
        // Subtracting 32 turns an ASCII lowercase letter into uppercase ('a' 97 becomes 'A' 65),
        // so the first character is expected to be a lowercase ASCII letter.
        cs[0] -= 32
        return cs.joinToString(separator = "")
    }

    /**
     * db_dbinit => <db, dbinit>
     */
    private fun splitInvokeFunc(funcName: String): Pair<String, String>? {
        // Splits only at the first underscore and keeps the suffix as is: "all_set_language" gives
        // ("all", "set_language"), unlike the camel-cased name from parseFuncName.
        if (TextUtils.isEmpty(funcName)) {
            return null
        }
        if (!Regex("_").containsMatchIn(funcName)) {
            return null
        }
        val firstIndex = funcName.indexOf("_")
        // 模块名 to 方法名
        return funcName.substring(0, firstIndex) to funcName.substring(firstIndex + 1, funcName.length)
    }
}
