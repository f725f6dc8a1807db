/*
 * Exposes push features to the framework as a single BaseModule that forwards work to a push
 * implementation loaded by reflection. The implementation is created once, while the module is
 * constructed, and kept in pushImpl; if loading fails it stays null and every forwarding call is
 * skipped through safe calls. String commands arrive through invoke and moduleCall and are matched
 * by name, while appOnCreate, attachBaseContext, init and onNewIntent are passed on; the other
 * lifecycle hooks do nothing and both returning calls yield an empty string.
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class PushModule private constructor() : BaseModule() {
    /**
     * The JVM initializes this holder on first use, so the one PushModule is built when the
     * companion's instance is first set up.
     */
    private object PushHolder {
        val holder: PushModule = PushModule()
    }

    // 推送实例
    private val pushImpl: PushTemp? = createPushImpl()

    /**
     * Holds one of the companion's alias modes, written only from moduleCall's "set_alias_type"
     * command.
     */
    var aliasType = 0

    // Loads the push implementation through its Kotlin companion's getInstance()
    private fun createPushImpl(): PushTemp? {
        val className = "com.torvinor.module.push.impl.PushImpl"
        ComboLog.d("class loading className : " + className + ",isKotlin : " + true)
        if (TextUtils.isEmpty(className)) {
            ComboLog.w("class name is null")
            return null
        }
        val clazz: Class<*>
        try {
            // If the implementation class is not in the build, the failure is logged and null is
            // returned, leaving the module without push.
            clazz = Class.forName(className)
        } catch (e: Exception) {
            ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
            return null
        }
        val companion: Any
        val getInstance: Method
        try {
            // A Kotlin companion object is compiled to a static field named Companion on the outer
            // class, so reading it with a null receiver gets the companion, and getInstance must
            // be declared on the companion's own class.
            val companionField = clazz.getDeclaredField("Companion")
            companionField.isAccessible = true
            companion = companionField.get(null)!!
            getInstance = companion.javaClass.getDeclaredMethod("getInstance")
        } catch (e: NoSuchFieldException) {
            ComboLog.w(className + " NoSuchFieldException ,Failed to invoke, ignored")
            ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
            return null
        } catch (e: NoSuchMethodException) {
            ComboLog.w(className + " NoSuchMethodException ,Failed to invoke, ignored")
            ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
            return null
        }
        return try {
            // Each reflection failure below is logged as a warning with its stack trace at verbose
            // level and yields null instead of propagating, so construction still succeeds.
            getInstance.invoke(companion) as PushTemp?
        } catch (e: IllegalAccessException) {
            ComboLog.w(className + " IllegalAccessException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        } catch (e: IllegalArgumentException) {
            ComboLog.w(className + " IllegalArgumentException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        } catch (e: InvocationTargetException) {
            ComboLog.w(className + " InvocationTargetException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onBackPressed() {

    }

    override fun init() {
        pushImpl?.init()
    }

    override fun setDevParams(params: String) {

    }

    /**
     * Command names must match exactly; an unknown name is only logged, and params reach the
     * implementation unchanged, possibly null.
     */
    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke:$funcName,params:$params")
        when (funcName) {
            "push_set_alias" -> {
                pushImpl?.setAlias(params)
            }
            "push_delete_alias" -> {
                pushImpl?.deleteAlias(params)
            }
            "push_add_local_notification" -> {
                pushImpl?.addLocalNotification(params)
            }
            "push_remove_local_notification" -> {
                pushImpl?.removeLocalNotification(params)
            }
            "push_clear_local_notification" -> {
                pushImpl?.clearLocalNotifications(params)
            }
            "push_set_tags" -> {
                pushImpl?.setTags(params)
            }
            "push_add_tags" -> {
                pushImpl?.addTags(params)
            }
            "push_delete_tags" -> {
                pushImpl?.deleteTags(params)
            }
            "push_clean_tags" -> {
                pushImpl?.cleanTags(params)
            }
            "push_get_all_tags" -> {
                pushImpl?.getAllTags(params)
            }
            "push_check_tag_bind_state" -> {
                pushImpl?.checkTagBindState(params)
            }
        }
    }

    override fun appOnCreate(app: Application) {
        pushImpl?.appOnCreate(app)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    /**
     * No command returns a value here; the result is always an empty string.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun onDestroy() {

    }

    override fun onPause() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {

    }

    override fun onRestart() {

    }

    override fun onResume() {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    /**
     * Calls from other modules; for example params "2" with "set_alias_type" sets aliasType to
     * SERVER_AUTO_SEND_ALIAS, with 0 passed as the default to the parse.
     */
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("push module call :from module name $fromModuleName , function name $funcName , params $params")
        when (funcName) {
            "set_alias_type" -> {
                aliasType = FrameworkTools.stringToIntSafely(params, 0)
            }
            "enter_game" -> {
                pushImpl?.enterGame()
            }
        }
    }

    override fun attachBaseContext(context: Context, params: String?) {
        pushImpl?.attachBaseContext(context)
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun onNewIntent(intent: Intent?) {
        pushImpl?.onNewIntent(intent)
    }

    companion object {
        const val SERVER_AUTO_SEND_ALIAS = 2
        const val CLIENT_AUTO_SEND_ALIAS = 1
        const val NOT_AUTO_SEND_ALIAS = 0

        /**
         * Reading this initializes PushHolder, which constructs the module and loads the
         * implementation.
         */
        var instance: PushModule = PushHolder.holder
    }
}
