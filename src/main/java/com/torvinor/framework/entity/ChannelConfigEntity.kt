package com.torvinor.framework.entity

/**
 * One entry of the channel config asset: a legacy module's name, its class and its params.
 */
class ChannelConfigEntity {
    var moduleName = ""
    var modulePath = ""
    var extParams: String? = null

    override fun toString() = "ChannelConfigEntity(moduleName=$moduleName, modulePath=$modulePath, extParams=$extParams)"
}
