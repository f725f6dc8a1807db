package com.torvinor.module.platform.data

import org.json.JSONObject

/**
 * The account state of this process: the logged-in user, the game's role data, the init data and
 * the channel parameters.
 */
class SDKData private constructor() {
    var userData: UserData? = null
    val gameData = GameData()
    val initData = InitData()
    val channelParams = ChannelParams()

    companion object {
        @get:JvmName("instanceProp")
        val instance = SDKData()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The user the combo server verified; data is the JSON text the server returned. */
class UserData(
    val comboId: Long,
    val openId: String,
    val token: String,
    var heartBeat: Boolean?,
    var guest: Boolean,
    var newAccount: Boolean?,
    val accountType: Int,
    var channelToken: String,
    var data: String
) {
    val isNewAccount get() = newAccount

    fun getDataByKey(key: String): Any? = try {
        JSONObject(data).opt(key)
    } catch (e: Exception) {
        null
    }

    /** The user as the QR login hands it to the other device. */
    fun toDataJSON(): Map<String, Any?> = mapOf("combo_id" to comboId, "open_id" to openId, "combo_token" to token,
        "account_type" to accountType, "guest" to guest, "data" to data)
}

/** The role the game entered with; keys the game sent beyond these go to extData. */
class GameData {
    var serverId = ""
    var serverName = ""
    var roleId = ""
    var roleName = ""
    var roleLevel = ""
    val extData = mutableMapOf<String, String>()

    fun clear() {
        serverId = ""
        serverName = ""
        roleId = ""
        roleName = ""
        roleLevel = ""
        extData.clear()
    }
}

class InitData {
    var qrEnabled = false
}

class ChannelParams {
    var gameBiz = ""
    var cpAppKey = ""
}
