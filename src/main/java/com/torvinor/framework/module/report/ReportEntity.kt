package com.torvinor.framework.module.report

import com.google.gson.annotations.SerializedName

/**
 * One game event as it is stored and uploaded.
 */
class ReportEntity {

    // 事件时间（秒）
    @SerializedName("event_time")
    var eventTime: String = ""

    @SerializedName("application_id")
    var applicationId: Int = -1

    @SerializedName("application_name")
    var applicationName: String = ""

    // 消息id
    @SerializedName("msg_id")
    var msgId: String = ""

    @SerializedName("upload_content")
    var uploadContent: UploadContent? = null
}
