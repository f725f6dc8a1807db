/*
 * Groups an event's device, user, version and log parts; by default Gson leaves out any part that
 * is still null.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.SerializedName

class UploadContent {

    @SerializedName("device_info")
    var deviceInfo: DeviceInfo? = null

    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    @SerializedName("version_info")
    var versionInfo: VersionInfo? = null

    @SerializedName("log_info")
    var logInfo: LogInfo? = null
}
