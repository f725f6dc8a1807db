package com.torvinor.support.base.info

/**
 * What the game tells the SDK about itself; a non-empty value here wins over the one from the
 * config (SDKInfo.priorityValue).
 */
data class CallerInfo(
    var accountId: String,
    var game: String,
    var gameBiz: String,
    var gameVersion: String,
    var language: String,
    var deviceId: String,
    var domainPrefix: String
)
