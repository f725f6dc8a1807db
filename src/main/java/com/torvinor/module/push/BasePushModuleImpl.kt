/*
 * Provides a base for push modules that watches activity events, keeps the alias reporting mode,
 * and sends alias set and delete requests to the server. The constructor registers an activity
 * observer that forwards ON_CREATE to onActivityInit and ON_NEW_INTENT to onNewIntent, both empty
 * hooks for subclasses. reportAlias and serverDelAlias share one flow: they check the device
 * token, uid and region, build a signed parameter map, and post it, with the outcome going to the
 * caller's Boolean callback. json2Map and getLongSaft are lenient parsers that fall back to an
 * empty map or 1.
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.Tools
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IPushModuleInternal
import org.json.JSONException
import org.json.JSONObject

abstract class BasePushModuleImpl : IPushModuleInternal {

    companion object {
        //不自动上报别名
        const val NOT_AUTO_SEND_ALIAS = 0

        //由SDK客户端自动上报别名
        const val CLIENT_AUTO_SEND_ALIAS = 1

        //由服务端自动上报别名
        const val SERVER_AUTO_SEND_ALIAS = 2
    }

    /**
     * Starts at 0, the same value as NOT_AUTO_SEND_ALIAS; outside code can read it, but only this
     * class and subclasses can set it.
     */
    var aliasType = 0
        protected set


    //监听Activity的一些行为
    init {
        // Every instance registers its own observer here, while the base constructor runs.
        LifecycleManager.registerActivityObserver { _, arg ->
            if (arg === ActivityStatus.ON_NEW_INTENT) {

                // The event is matched by identity with ===, and its intentData may be null, in
                // which case onNewIntent receives a null intent.
                val status = arg as ActivityStatus
                val intentData = status.intentData
                val intent = intentData?.intent
                onNewIntent(intent)

            } else if (arg === ActivityStatus.ON_CREATE) {
                onActivityInit()
            }
        }
    }


    override fun setAliasType(alias: String?) {
        ComboLog.i("push module call :setAliasType")
        // The mode arrives as a string and is parsed with 0 as the default; for example, "2" gives
        // SERVER_AUTO_SEND_ALIAS.
        aliasType = FrameworkTools.stringToIntSafely(alias, 0)
    }

    override fun init(context: Application) {
    }

    /**
     * 向服务器上报别名
     */
    fun reportAlias(deviceToken: String?, uid: String? = PushUtils.getRoleId(), callback: (Boolean) -> Unit) {

        // Checks run in the order token, uid, region. The first empty value logs, calls
        // callback(false) synchronously and sends nothing. The uid default is read from PushUtils
        // at each call.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("report alias failed ,the device token is empty")
            callback(false)
            return
        }

        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("report alias ,because the uid is null")
            callback(false)
            return
        }

        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("report alias failed,because the region is null")
            callback(false)
            return
        }

        val requestParams = hashMapOf<String, Any?>()

        requestParams["app_id"] = SDKInfo.envInfo.appId
        requestParams["channel_id"] = SDKInfo.channelId
        requestParams["device_token"] = deviceToken
        // ts is in whole seconds; for example, 12345 ms becomes 12.
        requestParams["ts"] = System.currentTimeMillis() / 1000
        requestParams["alias"] = uid
        requestParams["region"] = region
        requestParams["device_id"] = SDKInfo.deviceId()
        // The signature is computed over the map before the sign key is added, so it covers the
        // seven other fields; moving this line earlier would change what is signed.
        requestParams["sign"] = Tools.signNew(requestParams, SDKInfo.envInfo.appKey)

        OkhttpHelper.post(
            H.base + "combo/postman/device/setAlias",
            requestParams,
            H.header,
            ReportAliasCallback(callback),
            false
        )
    }

    /**
     * 删除服务器的设置信息
     */
    fun serverDelAlias(deviceToken: String?, uid: String? = PushUtils.getRoleId(), callback: (Boolean) -> Unit) {
        // Uses the same checks and parameters as reportAlias, but posts to the delAlias path with
        // ServerDelAliasCallback.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("del alias failed ,the device token is empty")
            callback(false)
            return
        }

        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("del alias ,because the uid is null")
            callback(false)
            return
        }

        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("del alias failed,because the region is null")
            callback(false)
            return
        }

        val requestParams = hashMapOf<String, Any?>()

        requestParams["app_id"] = SDKInfo.envInfo.appId
        requestParams["channel_id"] = SDKInfo.channelId
        requestParams["device_token"] = deviceToken
        requestParams["ts"] = System.currentTimeMillis() / 1000
        requestParams["alias"] = uid
        requestParams["region"] = region
        requestParams["device_id"] = SDKInfo.deviceId()
        requestParams["sign"] = Tools.signNew(requestParams, SDKInfo.envInfo.appKey)


        OkhttpHelper.post(
            H.base + "combo/postman/device/delAlias",
            requestParams,
            H.header,
            ServerDelAliasCallback(callback),
            false
        )
    }

    /**
     * Copies the top-level keys of a JSON object string into a map, keeping nested objects and
     * arrays as their JSON objects. A JSONException from parsing leaves the map empty, because the
     * whole string is parsed before the loop starts.
     */
    fun json2Map(params: String?): Map<String, Any> {
        val map = mutableMapOf<String, Any>()

        try {
            val jsonObject = JSONObject(params)

            val iterator = jsonObject.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()
                map[key] = jsonObject.get(key)
            }
        } catch (e: JSONException) {
            //ignore
        }
        return map
    }


    /**
     * Parses a Long and returns 1 for null, empty or unparsable input; for example, "42" gives 42
     * and "abc" gives 1.
     */
    fun getLongSaft(params: String?): Long {

        if (params.isNullOrEmpty()) {
            return 1L
        }

        return params?.toLongOrNull() ?: 1L
    }

    /**
     * 子类如果需要监听Activity生命周期变化时使用
     */
    protected open fun onActivityInit() {

    }

    /**
     * Activity被重新激活时使用
     */
    protected open fun onNewIntent(intent: Intent?) {

    }

}
