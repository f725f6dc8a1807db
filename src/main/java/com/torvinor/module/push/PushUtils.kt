package com.torvinor.module.push

import android.content.Context
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule

/**
 * What the push code reads from the rest of the SDK: the role and its server (the region) from
 * the login module, null while none is registered, and the app's launcher activity.
 */
object PushUtils {
    private fun account() = ModulesManager.loadModule("login") as IChannelModule?

    fun getRoleId(): String? = account()?.roleId

    fun getRegion(): String? = account()?.serverId

    fun getLauncherActivity(context: Context?): Class<*>? =
        context?.packageManager?.getLaunchIntentForPackage(context.packageName)?.component?.let { Class.forName(it.className) }
}
