/*
 * The log part of an uploaded event; Gson writes region under its own name and every other field
 * under its SerializedName key.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.SerializedName

class LogInfo {

    // 游戏地区
    var region: String = ""

    @SerializedName("action_id")
    var actionId: Int = -1

    @SerializedName("action_name")
    var actionName: String = ""

    // 操作正文
    @SerializedName("c_body")
    var cBody: String = ""

    @SerializedName("log_time")
    var logTime: String = ""
}
