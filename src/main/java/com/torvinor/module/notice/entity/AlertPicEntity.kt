package com.torvinor.module.notice.entity

/**
 * The picture notices the server has for the player: each with its id, image url, the message
 * sent to the game when it is tapped (uniwebview) and its window mode.
 */
class AlertPicEntity(val list: List<AlertPic>? = null) {
    class AlertPic(val id: Int = 0, val image: String = "", val uniwebview: String = "", val mode: Int = 0)
}
