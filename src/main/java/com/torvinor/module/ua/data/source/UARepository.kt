package com.torvinor.module.ua.data.source

import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.Result
import com.landaRen.support.http.map
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.torvinor.module.ua.data.source.remote.UAApi

/**
 * The agreement cache on the device and the agreement endpoints of the game server.
 */
class UARepository(private val local: UALocalDataSource) : UALocalDataSource by local {

    private fun api() = HttpUtils.create(UAApi::class.java, UADomain.base)

    private fun appQuery() = mapOf(
        "app_id" to UAContext.appId,
        "lang" to UAContext.language,
        "channel_id" to UAContext.channelId.toString(),
        "biz" to UAContext.gameBiz
    )

    suspend fun compareProtocolVersion(major: Long, minimum: Long): Result<UserAgreementInfoEntity> =
        map {
            api().compareVersion(UADomain.getHeaders(), appQuery() + mapOf("major" to major.toString(), "minimum" to minimum.toString()))
        }

    suspend fun getMarketingAgreementInfo(uid: String, token: String, countryCode: String): Result<MarketingAgreementInfoEntity> =
        map {
            api().marketingInfo(UADomain.getHeaders(), appQuery() + mapOf("uid" to uid, "token" to token, "country_code" to countryCode))
        }

    suspend fun saveMarketingAgreementState(
        agreementId: String,
        agreementVersion: String,
        agreed: Boolean,
        token: String,
        uid: String
    ): Result<Any?> = map {
        api().operateAgreement(
            UADomain.getHeaders(),
            appQuery() + mapOf("agreement_id" to agreementId, "agreement_version" to agreementVersion, "agreed" to agreed, "token" to token, "uid" to uid)
        )
    }
}
