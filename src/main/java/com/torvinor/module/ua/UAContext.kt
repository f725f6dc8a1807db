/*
 * Holds UA module settings, and each getter falls back to SDK values while nothing was set.
 */
package com.torvinor.module.ua

import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo

object UAContext {
    var env = 0

    val gameBiz: String
        get() = SDKInfo.gameBiz()

    /**
     * An empty string means unset.
     */
    var appId = ""
        get() {
            return if (field.isEmpty()) SDKInfo.envInfo.appId.toString() else field
        }

    val channelId: Int
        get() = if (SDKInfo.clientType != 8) if (!H.isOversea() && SDKInfo.channelId > 3) 1 else SDKInfo.channelId else 3

    var language = ""
        get() {
            return if (field.isEmpty()) if (H.isOversea()) "en" else "zh-cn" else field
        }
        set
}
