/*
 * Wraps the JPush SDK for the push module and reports each result as JSON through FrameworkHandler
 * under a "push_..." function name. appOnCreate stores the context that the later SDK calls use,
 * so it has to run before them. Alias set and delete go through JPushPush with the device's
 * registration ID, and their lambdas send the answer. Each tag request passes the current sequence
 * to the SDK, then files a callback under that same number in tagQueue and increments it. Local
 * notifications are built from a JSON object, and a bad number in it falls back to 1.
 */
package com.torvinor.module.push.impl

import android.content.Context
import android.text.TextUtils
import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.PushModule
import com.torvinor.module.push.PushTemp
import com.torvinor.module.push.PushUtils
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only the nested holder object can call the private constructor.
 */
class PushImpl private constructor() : PushTemp() {
    /**
     * Stays null until appOnCreate runs, so any SDK call made earlier gets a null context.
     */
    private var context: Context? = null

    /** 自增，用于setTags、addTags、deleteTags、cleanTags、getAllTags、checkTagBindState */
    @Volatile
    var sequence: Int = 0

    /** 存放sequence与方法名的对应关系 */
    val tagQueue = ConcurrentHashMap<Int, IInvokeCallback>()

    /**
     * Wake-up is disabled and debug logging is switched off before init, so both settings are in
     * place when the SDK starts.
     */
    override fun appOnCreate(context: Context) {
        this.context = context
        JCoreInterface.setWakeEnable(context, false)
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
    }

    /**
     * 设置别名，结果通过callback返回
     * @param params 别名
     */
    override fun setAlias(params: String?) {
        // The registration ID is read on each call and is not cached, so the value the SDK holds
        // at that moment is what gets reported.
        val registrationId = JPushInterface.getRegistrationID(context)
        JPushPush.reportAlias(registrationId, params) {
            if (it) {
                callback("push_set_alias", getResultJson(data = hashMapOf("alias" to params)))
            } else {
                callback("push_set_alias", getResultJson(-201, "设置alias失败", hashMapOf("alias" to params)))
            }
        }
    }

    /**
     * 删除别名，结果通过callback返回
     *
     * @param params 别名
     */
    override fun deleteAlias(params: String?) {
        val registrationId = JPushInterface.getRegistrationID(context)
        JPushPush.serverDelAlias(registrationId, params) {
            if (it) {
                callback("push_delete_alias", getResultJson(data = hashMapOf("alias" to params)))
            } else {
                callback("push_delete_alias", getResultJson(-201, "删除alias失败", hashMapOf("alias" to params)))
            }
        }
    }

    /**
     * 给设备设置标签
     *
     * @param params JSONArray：[tag1,tag2,...]
     */
    override fun setTags(params: String?) {
        // The SDK gets the current sequence, and the next line files the callback under that same
        // number and then increments it, so the key in tagQueue matches the one the request
        // carried. For example, with sequence 3 the request uses 3, the callback goes in
        // tagQueue[3], and sequence becomes 4.
        JPushInterface.setTags(context, sequence, parseTags(params))
        tagQueue[sequence++] = tagCallback("push_set_tags")
    }

    /**
     * 给设备添加标签
     *
     * @param params JSONArray：[tag1,tag2,...]
     */
    override fun addTags(params: String?) {
        JPushInterface.addTags(context, sequence, parseTags(params))
        tagQueue[sequence++] = tagCallback("push_add_tags")
    }

    /**
     * 删除设备标签
     *
     * @param params JSONArray：[tag1,tag2,...]
     */
    override fun deleteTags(params: String?) {
        JPushInterface.deleteTags(context, sequence, parseTags(params))
        tagQueue[sequence++] = tagCallback("push_delete_tags")
    }

    /**
     * 清除设备所有标签
     *
     * @param params Unused
     */
    override fun cleanTags(params: String?) {
        // Uses the same sequence pattern as setTags, but the SDK call takes no tag list, and
        // params is ignored.
        JPushInterface.cleanTags(context, sequence)
        tagQueue[sequence++] = tagCallback("push_clean_tags")
    }

    /**
     * 获取设备所有标签
     *
     * @param params Unused
     */
    override fun getAllTags(params: String?) {
        JPushInterface.getAllTags(context, sequence)
        tagQueue[sequence++] = tagCallback("push_get_all_tags")
    }

    /**
     * 效验标签是否绑定到该设备
     *
     * @param params String：标签文本
     */
    override fun checkTagBindState(params: String?) {
        // The tag text is passed through unparsed, unlike the JSON array used by setTags.
        JPushInterface.checkTagBindState(context, sequence, params)
        tagQueue[sequence++] = tagCallback("push_check_tag_bind_state")
    }

    /**
     * 进游戏时触发的事件
     */
    override fun enterGame() {
        // Only one of the three alias modes runs, and any other aliasType value does nothing.
        if (PushModule.instance.aliasType == PushModule.NOT_AUTO_SEND_ALIAS) {
            ComboLog.i("need not auto set alias on enter game")
        } else if (PushModule.instance.aliasType == PushModule.CLIENT_AUTO_SEND_ALIAS) {
            // Uses up a sequence number but files no entry in tagQueue, so no framework callback
            // is sent for this alias.
            JPushInterface.setAlias(context, sequence++, PushUtils.getRoleId())
            ComboLog.i("auto set alias by client")
        } else if (PushModule.instance.aliasType == PushModule.SERVER_AUTO_SEND_ALIAS) {
            ComboLog.i("auto set alias by server")
            // The registration ID comes from the SDKConfig activity's application, not from the
            // stored context.
            val registrationId = JPushInterface.getRegistrationID(SDKConfig.instance.activity.application)
            // The result of the report is ignored.
            JPushPush.reportAlias(registrationId) { }
        }
    }

    /**
     * 添加本地推送
     * 参数
     * {
     * "notification_id":int类型，通知编号，必须传
     * "time": timestamp，推送时间，秒级别，必须传
     * "content":String类型，通知内容
     * "title":String类型，通知标题
     * "ext":String类型或者Json object均可
     * }
     * @param params Json字符串
     * 推送实体，这边目前只有这几个参数有用
     * 返回值无
     */
    override fun addLocalNotification(params: String?) {
        val paramsMap = json2Map(params)
        // Without both an id and a time, only a warning is logged and nothing is scheduled.
        if (paramsMap.keys.contains("notification_id") && paramsMap.keys.contains("time")) {
            val notificationPush = JPushLocalNotification()
            // The notification always uses builder 1.
            notificationPush.builderId = 1
            // An absent content or title is left empty.
            notificationPush.content = (paramsMap["content"] ?: "").toString()
            notificationPush.title = (paramsMap["title"] ?: "").toString()
            // The value is turned into text first, so a JSON number 5 becomes "5", which gives 5.
            notificationPush.notificationId = getLongSaft(paramsMap["notification_id"].toString())
            //单位是毫秒
            notificationPush.broadcastTime = getLongSaft(paramsMap["time"].toString()) * 1000
            var extra = "{}"
            // An absent "ext" becomes "null", which is not empty, and is passed on as ""; only an
            // ext given as "" keeps the extras as "{}".
            if (!TextUtils.isEmpty(paramsMap["ext"].toString())) {
                // The ext value is stored as a string under "mihoyo_ext", and local_tag marks the
                // notification as a local one.
                val jsonObject = JSONObject().apply {
                    put("mihoyo_ext", (paramsMap["ext"] ?: "").toString())
                    put("local_tag", true)
                }
                extra = jsonObject.toString()
            }
            notificationPush.extras = extra
            JPushInterface.addLocalNotification(context, notificationPush)
        } else {
            ComboLog.w("notification id is null or time is null")
        }
    }

    /**
     * 删除本地推送
     * @param params 要删除的推送id，
     * 返回值无
     */
    override fun removeLocalNotification(params: String?) {
        // Null and empty input both return here before the SDK is called.
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("remove local notification,but the params is null")
            return
        }
        // An id that is not numeric falls back to 1, so notification 1 is the one removed.
        JPushInterface.removeLocalNotification(context, getLongSaft(params))
    }

    /**
     * 清掉所有本地推送
     * @param params 随意
     * 返回值无
     */
    override fun clearLocalNotifications(params: String?) {
        // Params is ignored, and every local notification is cleared.
        JPushInterface.clearLocalNotifications(context)
    }

    /**
     * All alias and tag results reach the framework through this one method.
     */
    fun callback(funcName: String, params: String) {
        FrameworkHandler.instance.callback(funcName, params)
    }

    /** The tag request's answer, sent as the alias answers are; its invoke name drops "push_". */
    private fun tagCallback(funcName: String) = object : DefaultInvokeCallback(-1, funcName.removePrefix("push_")) {
        // The vararg pairs become the result's data map, and no pairs give null data.
        override fun callback(code: Int, message: String, vararg data: Pair<String, Any?>) =
            this@PushImpl.callback(funcName, getResultJson(code, message, if (data.isEmpty()) null else mapOf(*data)))
    }

    /**
     * Tags are collected into a set, so duplicates collapse into one. If the JSON is malformed,
     * the error is logged and the tags read so far are returned, which is an empty set when the
     * parse fails at once.
     */
    private fun parseTags(params: String?): Set<String> {
        val tags = mutableSetOf<String>()
        try {
            val jsonArray = JSONArray(params)
            for (index in 0 until jsonArray.length()) {
                val tag = jsonArray.optString(index)
                tags.add(tag)
            }
        } catch (e: JSONException) {
            ComboLog.w(e)
        }
        return tags
    }

    /**
     * Malformed JSON gives an empty map, so addLocalNotification then logs the missing-field
     * warning. A JSON null value is kept as JSONObject.NULL, whose text is "null".
     */
    private fun json2Map(params: String?): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        try {
            val json = JSONObject(params)
            json.keys().forEach {
                map[it] = json[it]
            }
        } catch (e: JSONException) {
            //ignore
        }
        return map
    }

    /**
     * Empty input, or text that is not a number, gives 1. A decimal is cut to a whole number, for
     * example "12" gives 12 and "1.5" gives 1.
     */
    private fun getLongSaft(param: String?): Long {
        // Returns 1 for both null and empty input.
        if (param.isNullOrEmpty()) {
            return 1
        } else {
            return param.toDoubleOrNull()?.toLong() ?: 1
        }
    }

    /**
     * The holder is created when it is first accessed, which happens when the companion reads it.
     */
    private object PushImplHolder {
        val holder = PushImpl()
    }

    companion object {
        /**
         * There is one shared instance, and it is created through the private constructor in
         * PushImplHolder.
         */
        var instance: PushImpl = PushImplHolder.holder
    }
}
