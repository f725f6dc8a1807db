/*
 * Manages in-game notice pages as a process-wide singleton. It holds a notice base URL, adds
 * account and language query parameters to it, and then either shows the result in a NoticeDialog
 * or preloads it into a cached WebView. Every dialog it creates is recorded in dialogCache with a
 * shown flag. The URL must first be set through attachBaseContext or initUrl. Before login only a
 * plain URL is preloaded; after login, cacheLoginUrl prepares a hidden dialog that showPopNotice
 * or open later reveals, and both also start a local HTTP server.
 */
package com.torvinor.module.notice

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.SimpleCallback
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.queryIsNotNull
import com.torvinor.support.localhttp.LocalHttpManager
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.landaRen.sdk.webview.framework.WebViewManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule

import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

/**
 * The constructor is private, so the single instance is reached through the companion's instance
 * field.
 */
class NoticeHandler private constructor() {

    /**
     * Holds a hidden dialog prepared after login. open or showPopNotice reshows it when login data
     * exists and then sets this back to null.
     */
    internal var loginCacheDialog: NoticeDialog? = null
    /**
     * Set by cacheLoginUrl and cleared once showPopNotice has shown the prepared dialog, so a
     * later showPopNotice call returns false.
     */
    internal var needShowPopNotice = false
    /**
     * Base notice URL. While it is empty, open and the preload methods do nothing.
     */
    private var url = ""

    private var game = ""
    private var gameBiz = ""
    /**
     * Taken from the auth_appid query of the URL given to initUrl. An empty value stops checkState
     * and makes getAuthKey fail at once.
     */
    private var authAppid: String = ""
    /**
     * Keyed by the full URL string, not by auth appid. Entries are reused for one hour.
     */
    var cacheAuthKeyMap: HashMap<String, GetAuthKeyEntity> = HashMap()


    /**
     * The value is true for a dialog that was shown and false for one created hidden. startServer
     * treats a non-empty map as a reason to start.
     */
    var dialogCache: MutableMap<NoticeDialog, Boolean> = mutableMapOf()

    /**
     * Used by showPopNotice to run its dialog work on the main thread when it is called from
     * another thread.
     */
    val mMainHandler = Handler(Looper.getMainLooper())

    fun attachBaseContext(context: Context?) {
        // Restores the URL that initUrl saved, so a notice URL survives a restart.
        url = NoticeUtils.getAnnounceUrl(context)
    }


    /**
     * Only game is read later, and only as a non-empty check in checkState. The URLs themselves
     * take game and game_biz from ComboInternal.info().
     */
    fun setGameConfig(game: String, gameBiz: String) {
        this.game = game
        this.gameBiz = gameBiz
    }

    fun closeNotice() {
        // A dismissed dialog leaves dialogCache as it detaches, so the keys are copied first.
        dialogCache.keys.toList().forEach {
            it.dismiss()
        }
    }

    /**
     * With null params the current url is kept, but the preload step below still runs.
     */
    fun initUrl(params: String?, isSave: Boolean = true) {
        if (params != null) {
            url = params
            val urlAuthAppid = NoticeUtils.getUriQuery(url, "auth_appid")
            // A URL without auth_appid keeps the previous authAppid instead of clearing it.
            if (!TextUtils.isEmpty(urlAuthAppid)) authAppid = urlAuthAppid!!
            if (isSave) {
                NoticeUtils.saveAnnounceUrl(SDKConfig.instance.activity, url)
            }
        }
        // The pre-login page is preloaded only once the login module reports a server id.
        if (!TextUtils.isEmpty((ModulesManager.loadModule("login") as? IChannelModule)?.serverId)) {
            cacheUnLoginUrl()
        }
    }

    fun clearAuthKey() {
        cacheAuthKeyMap.clear()
        // After the cached auth keys are cleared, the current URL is preloaded again with the
        // present login state.
        getUrl {
            cache(it)
        }
    }

    fun setServerId() {
        if (!TextUtils.isEmpty(url)) {
            cacheUnLoginUrl()
        }
    }

    /**
     * Returns null without preloading when the URL or NoticeUtils.region is empty, or when
     * preloading is disabled in the config.
     */
    private fun cache(url: String, isDestroy: Boolean = true): WebView? {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("cache url,but the urls are null!")
            return null
        }
        if (TextUtils.isEmpty(NoticeUtils.region)) {
            ComboLog.e("cache url,but the region are null!")
            return null
        }

        // The config value is compared as a string, so any value whose toString is "true" disables
        // preloading.
        if ((BaseInfo.instance.config.containsKey("notice_preload_disable")) && ("true" == BaseInfo.instance.config["notice_preload_disable"].toString())) {
            ComboLog.e("cache url,closeNoticePreload true!")
            return null
        }
        ComboLog.d("cache url is $url")
        return WebViewManager.getInstance().cacheUrl(SDKConfig.instance.activity, url, isDestroy)
    }

    private fun cacheDialog(url: String, isShow: Boolean = true): NoticeDialog? {
        return startUrl(url, isShow)
    }


    fun open() {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
            return
        }
        if (TextUtils.isEmpty(NoticeUtils.region)) {
            NoticeUtils.showToast("combo_notice_auth_key_failed")
            closeAnnouncement()
            return
        }
        // When a dialog was already prepared after login, it is reshown instead of building a new
        // one, and the uniwebview close notification is still sent.
        if (hasLoginData() && loginCacheDialog != null) {
            dialogCache[loginCacheDialog!!] = true

            loginCacheDialog?.reshow()
            loginCacheDialog = null
            closeAnnouncement()
            return
        }

        // getUrl runs its callback synchronously, so the dialog, the server and the onShow
        // listeners are all handled before open returns.
        getUrl(true) {
            startUrl(it)
            startServer(true)
            NoticeModule.onAnnouncementEvents.forEach { event ->
                event.onShow()
            }
        }
    }

    private fun closeAnnouncement() {
        InvokeNotify.notify("uniwebview", "uniwebview://close")
    }


    /**
     * 子线程调用时切到主线程处理并等待结果；关闭预加载时先缓存登录公告
     * 有缓存的登录dialog就显示它并返回true
     */
    fun showPopNotice(): Boolean {
        // Returns false at once unless cacheLoginUrl has set the flag.
        if (!needShowPopNotice) {
            ComboLog.d("not show pop notice main,case needShowPopNotice :$needShowPopNotice")
            return false
        }

        var closeNoticePreload = false
        if (BaseInfo.instance.config.containsKey("notice_preload_disable")) {
            closeNoticePreload = "true" == BaseInfo.instance.config["notice_preload_disable"].toString()
        }
        // Result codes: -1 while the posted block has not run, 0 when the prepared dialog was
        // shown, 1 when nothing was shown.
        var result = -1
        if (Looper.myLooper() != Looper.getMainLooper()) {

            mMainHandler.post {

                if (closeNoticePreload) {
                    getUrl {
                        loginCacheDialog = startUrl(it, false)
                        startServer(true)
                    }
                }
                if (hasLoginData() && loginCacheDialog != null) {
                    dialogCache[loginCacheDialog!!] = true
                    loginCacheDialog?.reshow()
                    loginCacheDialog = null
                    result = 0
                    needShowPopNotice = false
                }
                if (result == -1) {
                    result = 1
                }
                ComboLog.d("show pop notice main $result")
            }

            while (result == -1) {
                ComboLog.d("show pop notice while")
            }
            return result == 0

        }

        // On the main thread the same steps run directly. With preloading disabled, the hidden
        // dialog is built here and reshown straight away if login data exists.
        if (closeNoticePreload) {
            getUrl {
                loginCacheDialog = startUrl(it, false)
                startServer(true)
            }
        }

        if (hasLoginData() && loginCacheDialog != null) {
            dialogCache[loginCacheDialog!!] = true
            loginCacheDialog?.reshow()
            loginCacheDialog = null
            needShowPopNotice = false
            return true
        }
        return false
    }

    fun stopServer() {
        LocalHttpManager.instance.stop()
    }

    /**
     * Passing true starts the server even when no dialog is recorded.
     */
    fun startServer(startAnyWay: Boolean = false) {
        if (startAnyWay || (dialogCache.isNotEmpty())) {
            ComboLog.d("local http start")
            LocalHttpManager.instance.start()
        }
    }

    /**
     * Clears the cached auth keys before the pop-notice check.
     */
    fun hasPopNotice() {
        cacheAuthKeyMap.clear()
        checkState()
    }


    fun cacheLoginUrl() {
        // The flag is set even when preloading is disabled, so showPopNotice can still build the
        // dialog on demand.
        needShowPopNotice = true
        if (BaseInfo.instance.config.containsKey("notice_preload_disable") && "true" == BaseInfo.instance.config["notice_preload_disable"].toString()) {
            ComboLog.e("cache LoginUrl,closeNoticePreload true!")
            return
        }
        if (!TextUtils.isEmpty(url)) {
            getUrl {
                // A hidden dialog prepared before is never attached, so it is dropped here.
                loginCacheDialog?.let { dialogCache.remove(it) }
                loginCacheDialog = cacheDialog(it, false)
                startServer(true)
            }
        }
    }


    @Throws(JSONException::class)
    fun startNewUrl(url: String?) {
        // A URL without auth_appid opens unchanged. A URL that has one gets authkey_ver, sign_type
        // and authkey from getAuthKey, but only while login data exists.
        val urlAuthAppid = NoticeUtils.getUriQuery(url, "auth_appid")
        if (TextUtils.isEmpty(urlAuthAppid)) {
            startUrl(url)
            return
        }
        if (hasLoginData()) {
            getAuthKey(urlAuthAppid!!, url) { ret, entity ->
                if (ret == SUCCESS) {
                    val data = hashMapOf(
                        "authkey_ver" to entity?.authKeyVer?.toString(),
                        "sign_type" to entity?.signType?.toString(),
                        "authkey" to entity?.authKey
                    )
                    val newUrl = NoticeUtils.replaceOrAddQuery(url, data)
                    startUrl(newUrl)
                } else {
                    // If getting the auth key fails, the original URL is still opened, just
                    // without the key parameters.
                    startUrl(url)
                }
            }
            return


        }

        startUrl(url)

    }


    /**
     * 创建公告dialog并记入dialogCache，isShow为true时立即显示
     */
    internal fun startUrl(url: String?, isShow: Boolean = true): NoticeDialog? {
        // Each call builds a new NoticeDialog, and the dialog stays in dialogCache until it is
        // removed there.
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("start url but the url is empty")
            return null
        }
        val dialog = NoticeDialog(SDKConfig.instance.activity, url, isShow)
        if (isShow) {
            dialog.show()
            dialogCache[dialog] = true
        } else {
            dialogCache[dialog] = false
        }

        return dialog

    }


    private fun checkState() {
        if (TextUtils.isEmpty(authAppid)) {
            ComboLog.w("auth appid is empty")
            return
        }
        if (TextUtils.isEmpty(game)) {
            ComboLog.w("game is empty")
            return
        }

        // game, game_biz, lang and auth_appid go through encodeValue. uid and level are added as
        // they are.
        val urlPath =
            NoticeH.checkPopNoticeUrl + "game=${encodeValue(ComboInternal.info().game)}&game_biz=${encodeValue(getGameBiz())}&lang=${encodeValue(NoticeModule.getLanguage())}&auth_appid=${
                encodeValue(authAppid)
            }&uid=${NoticeUtils.uid}&level=${NoticeUtils.level}"
        val finalUrl = NoticeUtils.appendCommonQuery(urlPath)
        val httpUrl = Uri.parse(finalUrl)
        // The callback given here only logs the final URL.
        httpUrl.queryIsNotNull(listOf("level"), mutableListOf("region", "channel_id"), SimpleCallback {
            ComboLog.d("check pop notice url is $finalUrl")
        })
    }

    private fun getGameBiz(): String {
        return ComboInternal.info().gameBiz
    }


    internal fun destroyLoginWebview() {
        loginCacheDialog?.dismiss()
        loginCacheDialog = null
    }

    /**
     * 缓存登录前url
     */
    private fun cacheUnLoginUrl() {
        if (!TextUtils.isEmpty(url)) {
            getUrl {
                cache(it)
            }
        }
    }


    /**
     * 拼接账号相关信息后回调公告url
     */
    private fun getUrl(needToast: Boolean = false, callback: (url: String) -> Unit) {
        // Login data means both roleId and serverId are non-empty. Only then are the account
        // fields added, with login_need set to "2".
        if (hasLoginData()) {
            val data = hashMapOf(
                "game" to ComboInternal.info().game,
                "game_biz" to getGameBiz(),
                "lang" to NoticeModule.getLanguage(),
                "login_need" to "2",
                "auth_appid" to authAppid,
                "uid" to NoticeUtils.uid,
                "level" to NoticeUtils.level
            )
            val newUrl = NoticeUtils.replaceOrAddQuery(url, data)
            callback(NoticeUtils.appendCommonQuery(newUrl))
        } else {
            //无登录态只拼接game_biz和lang
            val data = hashMapOf(
                "game_biz" to getGameBiz(),
                "lang" to NoticeModule.getLanguage()
            )
            val newUrl = NoticeUtils.replaceOrAddQuery(url, data)
            callback(NoticeUtils.appendCommonQuery(newUrl))

        }
    }


    /**
     * Calls back with SUCCESS and an entity, or with -1 and null. An empty authAppid or URL fails
     * at once, without any request.
     */
    @Throws(JSONException::class)
    fun getAuthKey(
        authAppid: String = this.authAppid,
        url: String? = this.url,
        callback: (code: Int, entity: GetAuthKeyEntity?) -> Unit
    ) {

        if (TextUtils.isEmpty(authAppid) || TextUtils.isEmpty(url)) {
            callback(-1, null)
            return
        }
        var cacheData: GetAuthKeyEntity? = null
        if (cacheAuthKeyMap.containsKey(url)) {
            cacheData = cacheAuthKeyMap[url]
        }

        // Example: a key cached at time T is reused at T plus 59 minutes, but at T plus 61 minutes
        // a new request is sent, because 60 * 60 * 1000 is 3,600,000 ms.
        if (cacheData != null && System.currentTimeMillis() - cacheData.cacheAuthKeyTime < 60L * 60L * 1000) {
            callback(SUCCESS, cacheData)
        } else {
            val ext = JSONObject()
            ext.putOpt("url", url)
            val channelInternal = ModulesManager.loadModule("login") as? IChannelModule
            val loginData = channelInternal?.loginData

            val params = hashMapOf(
                "app_id" to SDKInfo.getEnvInfo().appId.toString(),
                "channel_id" to SDKInfo.getChannelId().toString(),
                "open_id" to loginData?.openId,
                "combo_token" to loginData?.token,
                "auth_appid" to authAppid,
                "ext" to ext.toString(),
                "region" to channelInternal?.serverId

            )
            // The signature is built from the seven params above with the app key. authkey_ver and
            // sign_type are added afterwards, so they are not part of the signature input.
            val sign = Tools.signNew(params, SDKInfo.getEnvInfo().appKey)
            params["sign"] = sign
            val jsKeyVer = NoticeUtils.getUriQuery(url, "authkey_ver")
            val jsSignType = NoticeUtils.getUriQuery(url, "sign_type")

            // A version or sign type already in the URL is sent along, and the request is made
            // only when those query values are non-empty.
            if (!TextUtils.isEmpty(jsKeyVer)) {
                params["authkey_ver"] = jsKeyVer
            }
            if (!TextUtils.isEmpty(jsSignType)) {
                params["sign_type"] = jsSignType
            }

            OkhttpHelper.get(H.base + "combo/granter/login/genAuthKey", params, H.header, object : com.landaRen.support.http.SimpleCallback<GetAuthKeyEntity>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    callback(-1, null)
                }

                override fun onUiSuccess(entity: GetAuthKeyEntity?) {

                    // Only a non-null entity marked valid is stamped with the current time and
                    // stored. Any other response reports -1.
                    if (entity != null && entity.isValid) {
                        entity.cacheAuthKeyTime = System.currentTimeMillis()
                        cacheAuthKeyMap[url!!] = entity
                        callback(SUCCESS, entity)
                    } else {
                        callback(-1, null)
                    }
                }
            })
        }
    }

    private fun getResultJson(code: Int, msg: String?, data: String? = null): String {
        val result = HashMap<String, Any?>()
        result["ret"] = code
        result["msg"] = msg
        if (data != null) {
            result["data"] = data
        }
        return GsonUtils.toString(result)
    }

    /**
     * Null or empty values become an empty string, so the query keeps its key with no value.
     */
    private fun encodeValue(value: String?): String {
        if (TextUtils.isEmpty(value)) {
            return ""
        }
        return URLEncoder.encode(value)
    }

    /**
     * Both the role id and the server id from the login module must be non-empty. A missing login
     * module counts as not logged in.
     */
    internal fun hasLoginData(): Boolean {
        val channelInternal = ModulesManager.loadModule("login") as? IChannelModule
        return !TextUtils.isEmpty(channelInternal?.roleId) && !TextUtils.isEmpty(channelInternal?.serverId)
    }

    private fun checkPic() {}

    /**
     * The nested object holds the single instance that the companion exposes.
     */
    object HandlerHolder {
        val holder = NoticeHandler()
    }

    companion object {
        /**
         * The result code that getAuthKey callbacks use for success. Failures use -1.
         */
        val SUCCESS = 0
        val instance: NoticeHandler = HandlerHolder.holder
    }

}
