package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName

/**
 * The auth key the server grants for one notice url; cacheAuthKeyTime is when it was stored.
 */
class GetAuthKeyEntity(
    @SerializedName("authkey") val authKey: String? = null,
    @SerializedName("authkey_ver") val authKeyVer: Int? = null,
    @SerializedName("sign_type") val signType: Int? = null,
) {
    @Transient
    var cacheAuthKeyTime: Long = 0

    val isValid: Boolean
        get() = !authKey.isNullOrEmpty()
}
