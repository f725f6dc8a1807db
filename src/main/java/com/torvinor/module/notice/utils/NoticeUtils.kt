package com.torvinor.module.notice.utils

import android.content.Context
import android.net.Uri
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.info.SDKInfo

/**
 * The notice url and its queries: the saved url, the player's role (uid, level) and server
 * (region) from the login module, when there is one.
 */
object NoticeUtils {
    private const val ANNOUNCE_URL_KEY = "notice_announce_url"

    private fun account() = ModulesManager.loadModule("login") as? IChannelModule

    val region: String
        get() = account()?.serverId ?: ""
    val uid: String
        get() = account()?.roleId ?: ""
    val level: String
        get() = account()?.roleLevel ?: ""

    fun getAnnounceUrl(context: Context?): String =
        context?.let { PreferenceTools.getString(it, ANNOUNCE_URL_KEY) } ?: ""

    fun saveAnnounceUrl(context: Context?, url: String) {
        context?.let { PreferenceTools.saveString(it, ANNOUNCE_URL_KEY, url) }
    }

    fun getUriQuery(url: String?, key: String): String? =
        if (url.isNullOrEmpty()) null else Uri.parse(url).getQueryParameter(key)

    /** The url with each non-null value of data in place of the query of that name, or added. */
    fun replaceOrAddQuery(url: String?, data: Map<String, String?>): String {
        val uri = Uri.parse(url ?: "")
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            builder.appendQueryParameter(name, if (data[name] != null) data[name] else uri.getQueryParameter(name))
        }
        data.filter { it.value != null && !uri.queryParameterNames.contains(it.key) }
            .forEach { builder.appendQueryParameter(it.key, it.value) }
        return builder.build().toString()
    }

    fun appendCommonQuery(url: String): String =
        replaceOrAddQuery(url, mapOf("region" to region, "channel_id" to SDKInfo.channelId.toString()))

    fun showToast(key: String) {
        ToastUtils.show(BaseInfo.instance.activity, BaseInfo.instance.getString(key))
    }
}
