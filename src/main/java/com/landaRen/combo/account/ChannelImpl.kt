package com.landaren.combo.account

/**
 * The account channel behind AccountModule: the vendor account SDK's channel (channel id 1).
 */
internal val channelImpl: BaseChannelAccountModule = MDKCNModule
