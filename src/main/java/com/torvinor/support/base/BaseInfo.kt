/*
 * Keeps process-wide SDK state in one shared instance: the client config, the localized string
 * table s, and the set of fonts ready on disk. init must run first, because it stores the Context
 * that later calls read through the lateinit activity, and it loads the saved config.
 * pullClientConfig later replaces that config from the network, notifies registered callbacks and
 * saves the response for the next init. setLanguage applies cached strings at once, then fetches a
 * newer string table when the server version differs, and can also download the matching font.
 * Downloaded fonts are tracked in preferences as a JSON array of name and md5 pairs, which
 * getLocalReadyFont, updateFontDownload and cleanInvalidFonts keep in step with the font files.
 */
package com.torvinor.support.base

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.entity.FontRootEntity
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.torvinor.support.constants.Keys
import com.google.gson.JsonObject
import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.getFontEntirePath
import com.landaRen.support.utils.getFontParentPath
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.landaren.combo.devicefingerprint.Env
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class BaseInfo {
    /**
     * Current string table keyed by text id, replaced as a whole by checkLanguage and read by
     * getString.
     */
    var s: Map<String, String> = mutableMapOf()
    var isInit: Boolean = false
    val readyFont: HashSet<String> = com.landaRen.support.utils.Tools.readyFonts
    /**
     * Names flagged by FontNameUtils.isFontNameInvalid while scanning the store; it is emptied by
     * cleanInvalidFonts after the next successful font download.
     */
    private val invalidFonts: MutableSet<String> = mutableSetOf()

    /**
     * Set by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Context

    /** The domain prefix of the game's own servers, "" when it has none. */
    fun getDomain(): String = SDKInfo.domainPrefix()

    /**
     * The path depends on SDKInfo.callerInfo.language at call time, so it follows later language
     * changes.
     */
    fun getFontsPath(context: Context) = getFontEntirePath(context, SDKInfo.callerInfo.language)

    /**
     * Holds only the VALS section of the client config; a payload without that section leaves the
     * previous value in place.
     */
    var config: Map<String, Any> = mutableMapOf()
    /**
     * Copy-on-write, so a callback may register or unregister while pullClientConfig is iterating
     * the list.
     */
    private val configReadyCallbacks = CopyOnWriteArrayList<IConfigReadyCallback>()

    var gameResource: Map<String, String> = mutableMapOf()

    companion object {
        const val FONT_DOWNLOAD_SP_NAME = "font_download_sp_name"
        const val FONT_DOWNLOAD_KEY = "font_download_key"
        const val MD5 = "md5"
        const val NAME = "name"
        val instance: BaseInfo = Holder.holder

        // The instance property's getter already compiles to getInstance() on the JVM, so this
        // function needs another JVM name to avoid a signature clash.
        @JvmName("getInstanceKt")
        fun getInstance() = instance
    }

    /**
     * The single BaseInfo is created when Holder is first accessed.
     */
    object Holder {
        val holder = BaseInfo()
    }

    /**
     * Loads the bundled game resource map, then restores the config saved by pullClientConfig and
     * passes it to ComboDataReportUtils.
     */
    fun init(activity: Context) {
        this.activity = activity
        gameResource = Tools.getConfigMapJson(activity, "config_combo.json")
        val configStr = PreferenceTools.getString(activity, Keys.COMBO_CLIENT_CONFIG)
        // The stored string is the whole response, so the VALS entry is unwrapped here; an empty
        // or unparseable string gives null and keeps the current config.
        config = GsonUtils.toMaps<Any>(configStr)?.get(Keys.VALS) as Map<String, Any>? ?: config
        ComboDataReportUtils.setConfig(config)
    }

    fun gameInit() {
        isInit = true
        // Runs before the builder below reads SDKInfo.deviceId().
        SDKInfo.initDeviceId(activity)
        // client environment code -> device fingerprint environment
        val environmentMap = hashMapOf(
            0 to Env.RELEASE,
            9 to Env.RELEASE,
            4 to Env.PRE,
            10 to Env.PRE,
            8 to Env.PTS,
            1 to Env.DEV,
            6 to Env.DEV
        )

        // An env code missing from the map, such as 3, falls back to Env.DEV, while 4 and 10 both
        // map to Env.PRE.
        DeviceUniqueIdentifier.generateWithConfig(
            DeviceUniqueIdentifier.ConfigBuilder(SDKInfo.gameBiz())
                .deviceId(SDKInfo.deviceId())
                .platform(SDKInfo.clientType.toString())
                .env(environmentMap[SDKInfo.envInfo.env] ?: Env.DEV)
                .build()
        )

    }

    /**
     * Returns the translation for str, or str itself when the table has no entry, so a missing id
     * such as "ok" comes back as "ok". An empty table is first filled from cache with English or
     * Simplified Chinese, chosen by H.isOversea.
     */
    fun getString(str: String?): String? {
        if (s.isNullOrEmpty()) {
            setLanguageByCache(if (H.isOversea) "en" else "zh-cn")
        }
        return if (s.containsKey(str)) s[str] else str
    }

    /**
     * Loads the string table for a language from local cache only, with no network request.
     */
    fun setLanguageByCache(lang: String?, defaultLang: String? = "") {
        if (TextUtils.isEmpty(lang) && TextUtils.isEmpty(defaultLang)) {
            LogUtils.e("set language by cache but the param is null!")
            return
        }
        // Example: lang "" with defaultLang "en" loads the "en" cache; if both are empty the
        // method has already returned.
        val realLang = if (TextUtils.isEmpty(lang)) defaultLang else lang
        val path = Tools.getSPath(activity.applicationContext, realLang!!)
        val cacheStr = com.landaRen.support.utils.Tools.parseS(activity.applicationContext, path, "")
        checkLanguage(cacheStr, realLang, defaultLang)
    }

    /**
     * Applies strings in two passes: update first gets the cached table, then is called again if a
     * newer version is downloaded.
     */
    fun setLanguage(
        lang: String,
        appid: Int?,
        enableFont: Boolean = true,
        update: (String, Map<String, String>?) -> Unit
    ) {
        if (lang.isEmpty()) {
            LogUtils.e("set language but the param is null!")
            return
        }
        val path = Tools.getSPath(activity.applicationContext, lang)
        // The request is asynchronous, so the cached table below is applied before the version
        // check can finish.
        OkhttpHelper.get(
            H.languageBase + H.languageVersionPath, null,
            object : SimpleCallback<VersionEntity>() {
                override fun onUiSuccess(entity: VersionEntity?) {
                    entity ?: return
                    // Same version as stored locally means the cache is current and nothing is
                    // downloaded.
                    if (entity.version == Tools.getSVersion(activity.applicationContext, lang)) {
                        return
                    }
                    languageUpdate(lang, entity.version, path, update)
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    LogUtils.e("setLanguage failed")
                }
            }, true
        )
        // Reads the same path that languageUpdate writes to, so the next call picks up a
        // downloaded table.
        val cacheStr = com.landaRen.support.utils.Tools.parseS(activity.applicationContext, path, "")
        update(lang, checkLanguage(cacheStr, lang))
        if (enableFont) {
            downloadFont(activity.applicationContext, appid)
        }
    }

    /**
     * Downloads the full table for lang, then stores the version, stores the text at dataPath and
     * applies the table through update.
     */
    private fun languageUpdate(
        lang: String,
        version: Int,
        dataPath: String,
        update: (String, Map<String, String>?) -> Unit
    ) {
        val langPath = String.format(H.langPath, lang)
        OkhttpHelper.get(
            H.languageBase + langPath, null,
            object : SimpleCallback<JsonObject?>() {
                override fun onUiSuccess(entity: JsonObject?) {
                    entity ?: return
                    val jsonStr = entity.toString()
                    if (TextUtils.isEmpty(jsonStr)) {
                        return
                    }
                    // The version is saved before the data, after the empty-response checks above.
                    Tools.saveVersion(activity.applicationContext, lang, version)
                    val strTmp = Tools.unicodeToCn(jsonStr)
                    Tools.saveSData(strTmp, dataPath)
                    update(lang, checkLanguage(GsonUtils.toMaps(strTmp), lang))
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    LogUtils.e("languageUpdate failed")
                }
            }, true
        )
    }

    /**
     * Downloads only the font for the caller's current language and records each finished download
     * in the preference store.
     */
    private fun downloadFont(context: Context, appid: Int?) {
        // Rebuilds readyFont and invalidFonts from the store before new downloads are recorded.
        getLocalReadyFont(context)
        val params = hashMapOf<String, String>()
        params["app_id"] = appid.toString()
        OkhttpHelper.get(
            H.cdnBase + "combo/granter/api/getFont", params, H.header,
            object : SimpleCallback<FontRootEntity?>() {
                override fun onUiSuccess(entity: FontRootEntity?) {
                    entity ?: return
                    entity.fonts?.forEach { content ->
                        if ("${SDKInfo.callerInfo.language}.ttf" != content.name) {
                            LogUtils.w("font[${content.name}] mismatch language, no need downlaod")
                            return@forEach
                        }
                        val name = FontNameUtils.specDownloadFontName(content.name)
                        val savePath = getFontParentPath(context) + name
                        DownloadHelper.getInstance()
                            .start(content.url, savePath, content.md5) { isSuccess, md5 ->
                                if (isSuccess) {
                                    // After a successful download the name joins readyFont, its
                                    // md5 is stored, and fonts flagged invalid are deleted.
                                    readyFont.add(name)
                                    updateFontDownload(context, name, md5)
                                    cleanInvalidFonts(context)
                                }
                            }
                    }
                }

                override fun onUiFailure(code: Int, msg: String?) {}
            }
        )
    }

    /**
     * Checks each stored font name against the disk: entries with a file join readyFont and
     * entries without one are dropped from the store. Text that is not a JSON array throws
     * JSONException, which is logged and leaves the store unchanged.
     */
    private fun getLocalReadyFont(context: Context) {
        val localJson =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val needToRemove = mutableListOf<Int>()
            val jsonArray = JSONArray(localJson)
            for (i in 0 until jsonArray.length()) {
                val fontName = jsonArray.getJSONObject(i).optString(NAME)
                // An invalid name whose file exists is still added to readyFont below;
                // cleanInvalidFonts removes it later.
                if (FontNameUtils.isFontNameInvalid(fontName)) {
                    invalidFonts += fontName
                }
                val fontFilePath = getFontParentPath(context) + fontName
                if (File(fontFilePath).exists()) {
                    readyFont.add(fontName)
                } else {
                    needToRemove.add(i)
                }
            }
            // remove from the end so the remaining indices stay valid
            for (i in needToRemove.reversed()) {
                jsonArray.remove(i)
            }
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY,
                "$jsonArray"
            )
        } catch (ex: JSONException) {
            LogUtils.d("local json error:$ex")
        }
    }

    /**
     * Upserts a name and md5 pair in the store. Example: with [{name:a, md5:x}] stored, recording
     * a with y gives [{a, y}], and recording b appends {b, md5}.
     */
    internal fun updateFontDownload(context: Context, fontName: String, fontMd5: String?) {
        val localJson =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        // With no stored text, a new one-element array is written and parsing is skipped.
        if (TextUtils.isEmpty(localJson)) {
            val jsonArray = JSONArray()
            jsonArray.put(JSONObject().apply {
                putOpt(NAME, fontName)
                putOpt(MD5, fontMd5)
            })
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY,
                "$jsonArray"
            )
            return
        }
        try {
            var changed = false
            val jsonArray = JSONArray(localJson)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                val tempName = jsonObject.optString(NAME)
                // Every entry with a matching name gets the new md5, so duplicate entries stay
                // duplicated.
                if (!TextUtils.isEmpty(tempName) && tempName == fontName) {
                    jsonObject.put(MD5, fontMd5)
                    changed = true
                }
                jsonArray.put(i, jsonObject)
            }
            // No match means the font is new, so it is appended.
            if (!changed) {
                jsonArray.put(JSONObject().apply {
                    putOpt(NAME, fontName)
                    putOpt(MD5, fontMd5)
                })
            }
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY,
                "$jsonArray"
            )
        } catch (ex: JSONException) {
            LogUtils.d("update font download :$ex")
        }
    }

    /**
     * Deletes the files of fonts flagged invalid, removes them from readyFont, then drops every
     * stored entry whose name is invalid, even entries not in invalidFonts.
     */
    internal fun cleanInvalidFonts(context: Context) {
        if (invalidFonts.isEmpty())
            return
        invalidFonts.forEach {
            readyFont.remove(it)
            val invalidFontPath = getFontParentPath(context) + it
            DownloadHelper.getInstance().clean(invalidFontPath)
        }
        invalidFonts.clear()

        val localJson =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val needToRemove = mutableListOf<Int>()
            val jsonArray = JSONArray(localJson)
            for (i in 0 until jsonArray.length()) {
                val fontName = jsonArray.getJSONObject(i).optString(NAME)
                if (FontNameUtils.isFontNameInvalid(fontName)) {
                    needToRemove.add(i)
                }
            }
            // remove from the end so the remaining indices stay valid
            for (i in needToRemove.reversed()) {
                jsonArray.remove(i)
            }
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY,
                "$jsonArray"
            )
        } catch (ex: Exception) {
            LogUtils.w("clean invalid font name in sp err: $ex")
        }
    }

    /**
     * Sets s using a fallback chain: the given map if it is non-empty, else sdk/s/<lang>.json,
     * else sdk/s/zh-cn.json, else an empty map.
     */
    private fun checkLanguage(s: Map<String, String>?, lang: String): Map<String, String>? {
        if (s.isNullOrEmpty()) {
            val cache =
                com.landaRen.support.utils.Tools.parseS(activity.applicationContext, "", "sdk/s/$lang.json")
            if (cache.isNullOrEmpty()) {
                this.s =
                    com.landaRen.support.utils.Tools.parseS(activity.applicationContext, "", "sdk/s/zh-cn.json")
                        ?: mutableMapOf()
            } else {
                this.s = cache.toMutableMap()
            }
        } else {
            this.s = s
        }
        // Returns the map it was given, not the fallback stored in this.s, so callers of update
        // get null or empty when a fallback was used.
        return s
    }

    /**
     * Same chain as the other overload, but the last file tried is the one for defaultLang instead
     * of zh-cn.
     */
    private fun checkLanguage(s: Map<String, String>?, lang: String, defaultLang: String?): Map<String, String>? {
        if (s.isNullOrEmpty()) {
            val cache =
                com.landaRen.support.utils.Tools.parseS(activity.applicationContext, "", "sdk/s/$lang.json")
            if (cache.isNullOrEmpty()) {
                this.s =
                    com.landaRen.support.utils.Tools.parseS(activity.applicationContext, "", "sdk/s/$defaultLang.json")
                        ?: mutableMapOf()
            } else {
                this.s = cache.toMutableMap()
            }
        } else {
            this.s = s
        }
        return s
    }

    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        configReadyCallbacks += callback
    }

    fun unregisterConfigReadyCallback(callback: IConfigReadyCallback) {
        configReadyCallbacks -= callback
    }

    interface IConfigReadyCallback {
        fun whenReady(config: Map<String, Any>)
    }

    /**
     * Fetches the SDK client config for gameBiz and the client type, and on a non-null result
     * replaces config, notifies callbacks, updates report settings and saves the raw response.
     */
    fun pullClientConfig(activity: Activity, gameBiz: String?) {
        OkhttpHelper.get(
            H.cdnConfigCenterBase + "combo/box/api/config/sdk/combo?biz_key=" + gameBiz +
                "&client_type=" + SDKInfo.clientType,
            null,
            H.header,
            object : Callback<Any> {
                override fun onStart() {

                }

                override fun onSuccess(result: Any?) {
                    if (result != null) {
                        val jsonStr = GsonUtils.toString(result)
                        val configMap: MutableMap<*, *>? = GsonUtils.toMaps<Any>(jsonStr)
                        // A response without a VALS map keeps the previous config, and callbacks
                        // still receive it.
                        config = configMap?.get(Keys.VALS) as Map<String, Any>? ?: config
                        // Callbacks run before the config is saved, so they see the new values
                        // even if saving fails later.
                        configReadyCallbacks.forEach { it.whenReady(config) }
                        ComboDataReportUtils.setConfig(config)
                        //保存到本地
                        PreferenceTools.saveString(activity, Keys.COMBO_CLIENT_CONFIG, jsonStr)
                    }
                }

                override fun onFailure(i: Int, s: String) {

                }

                override fun onComplete() {

                }
            }
        )
    }
}
