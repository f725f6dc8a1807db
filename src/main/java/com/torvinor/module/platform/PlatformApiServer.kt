package com.torvinor.module.platform

import com.google.gson.annotations.SerializedName
import com.torvinor.module.platform.data.UserData

/**
 * What the combo account server answers.
 */
object PlatformApiServer {
    /** The answer of login verification. */
    class LoginVerifyEntity(
        @SerializedName("combo_id") val comboId: Long = 0,
        @SerializedName("open_id") private val openId: String = "",
        @SerializedName("combo_token") val comboToken: String = "",
        val data: String = "{}",
        val heartbeat: Boolean = false,
        @SerializedName("account_type") val accountType: Int = 0,
        @SerializedName("fatigue_remind") val fatigueRemind: FatigueRemindEntity? = null
    ) {
        fun getOpenId() = openId

        fun toUserData() = UserData(comboId, openId, comboToken, heartbeat, false, null, accountType, "", data)
    }

    /** The play-time reminders of the user: at each of durations (minutes played today), reset daily resetPonit s after 00:00 GMT+8. */
    class FatigueRemindEntity(
        val nickname: String? = null,
        val durations: List<Long>? = null,
        @SerializedName("reset_point") val resetPonit: Long? = null
    )

    /** The red dots of a role, handed to the game as they came. */
    class RedPointListEntity(val infos: List<Map<String, Any?>>? = null)
}
