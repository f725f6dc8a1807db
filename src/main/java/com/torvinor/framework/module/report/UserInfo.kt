/*
 * The player's part of an uploaded event; each field starts empty, so Gson still sends an unset
 * one as an empty string.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.SerializedName

class UserInfo {

    // 游戏内部用户id
    var uid: String = ""

    // 玩家角色等级
    var level: String = ""

    // 账号类型
    @SerializedName("account_type")
    var accountType: String = ""

    @SerializedName("open_id")
    var openId: String = ""

    // 用户标识
    var tag: String = ""
}
