package com.torvinor.module.ua.data

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a version check: whether the agreement changed since the version sent,
 * and the current one.
 */
class UserAgreementInfoEntity(
    val modified: Boolean,
    @SerializedName("user_agreement") val userAgreement: AgreementVersion
) {
    class AgreementVersion(val major: Long, val minimum: Long)
}
