package com.torvinor.module.ua.data

/**
 * What is kept per player (or for the start, under launch_key_default): needShow -1 accepted,
 * 1 refused or due again, 0 never answered; the agreement version last seen.
 */
data class UserAgreementCacheEntity(
    var needShow: Int = 0,
    var isUpdate: Boolean = false,
    var major: Long = 0L,
    var minimum: Long = 0L
)
