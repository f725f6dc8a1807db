/*
 * Base class for push integrations. It links its hooks to process lifecycle events once
 * registerLifeCycleEvents is called. Activity status events are routed to onNewIntent and init,
 * and application status events to attachBaseContext and appOnCreate. Every hook, and every alias,
 * tag and local-notification entry point, is empty here, so a subclass overrides only what its
 * provider supports. getResultJson builds the JSON string that callers return as a result.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ApplicationStatus
import com.landaren.combo.framework.LifecycleManager
import java.util.HashMap
import java.util.Observable
import java.util.Observer

abstract class PushTemp {

    /**
     * 注册 Activity 与 Application 生命周期监听
     */
    fun registerLifeCycleEvents() {
        // Call this once. Each call adds another pair of observers, and the hooks would then fire
        // more than once per event.
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                // The cast below runs only after arg has matched ON_NEW_INTENT. If intentData is
                // null, onNewIntent still runs and receives null.
                if (arg == ActivityStatus.ON_NEW_INTENT) {
                    val newIntent: ActivityStatus.IntentData? =
                        (arg as ActivityStatus).intentData
                    this@PushTemp.onNewIntent(newIntent?.intent)
                } else if (arg == ActivityStatus.ON_CREATE) {
                    // init runs on each activity ON_CREATE event, not once per process, so
                    // overrides must cope with repeated calls.
                    init()
                }
            }
        })

        LifecycleManager.registerApplicationObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                if (arg == ApplicationStatus.ON_ATTACH_BASE_CONTEXT) {
                    val contextData = (arg as ApplicationStatus).attachedContextData
                    // If the attached context data or its context is null, attachBaseContext is
                    // skipped rather than given null.
                    contextData?.context?.let { attachBaseContext(it) }
                } else if (arg == ApplicationStatus.ON_APP_CREATE) {
                    val appData = (arg as ApplicationStatus).appCreated
                    // appOnCreate runs only when the created application object is present.
                    appData?.app?.let { appOnCreate(it) }
                }
            }
        })
    }

    open fun appOnCreate(context: Context) {

    }

    open fun attachBaseContext(context: Context) {

    }

    open fun enterGame() {

    }

    /**
     * With the defaults this yields ret 0 and msg "成功" with no data key. For example,
     * getResultJson(-1, "fail") gives ret -1 and msg "fail".
     */
    fun getResultJson(
        code: Int = 0,
        msg: String = "成功",
        data: Map<String, *>? = null
    ): String {
        val map = HashMap<String, Any>()
        map["ret"] = code
        map["msg"] = msg
        // A null data map leaves the "data" key out entirely instead of writing a null value.
        data?.let {
            map["data"] = data
        }
        return GsonUtils.toString(map)
    }

    open fun init() {

    }

    open fun onNewIntent(intent: Intent?) {

    }

    open fun setAlias(params: String?) {

    }

    open fun deleteAlias(params: String?) {

    }

    open fun addTags(params: String?) {
    }

    open fun setTags(params: String?) {
    }

    open fun cleanTags(params: String?) {
    }

    open fun deleteTags(params: String?) {
    }

    open fun getAllTags(params: String?) {
    }

    open fun checkTagBindState(params: String?) {
    }

    open fun gameInit() {
    }


    open fun clearLocalNotifications(params: String?) {

    }

    open fun removeLocalNotification(params: String?) {

    }

    open fun addLocalNotification(params: String?) {

    }
}
