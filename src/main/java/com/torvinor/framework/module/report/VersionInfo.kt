/*
 * Client, SDK and log versions plus the SDK environment of an uploaded event; sdkEnv is 0 until
 * set.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.SerializedName

class VersionInfo {

    @SerializedName("client_version")
    var clientVersion: String = ""

    @SerializedName("sdk_env")
    var sdkEnv: Int = 0

    @SerializedName("sdk_version")
    var sdkVersion: String = ""

    @SerializedName("log_version")
    var logVersion: String = ""
}
