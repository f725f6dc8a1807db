package com.torvinor.module.platform.utils

import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H

object PlatformTools {
    /** The text of key in the current language, the key itself when there is none. */
    @JvmStatic
    fun getString(key: String): String = BaseInfo.instance.getString(key) ?: key

    @JvmStatic
    fun getPlatformHeader(): Map<String, String> = H.header

    /** An analysis event of the account area, logged. */
    @JvmStatic
    fun analysisReport(event: String) = ComboLog.i("analysis $event")
}
