package com.torvinor.module.ua.data

import com.google.gson.annotations.SerializedName

/**
 * The marketing agreements the server holds for a player.
 */
class MarketingAgreementInfoEntity(
    @SerializedName("agreements") val marketingAgreementEntities: List<MarketingAgreementEntity>?
)

/**
 * One marketing agreement; reason is NEW_AGREEMENT or AGREEMENT_UPDATE when the player must be
 * asked.
 */
class MarketingAgreementEntity(
    @SerializedName("agreement_id") val agreementId: String,
    @SerializedName("agreement_version") val agreementVersion: String,
    val reason: String?
)
