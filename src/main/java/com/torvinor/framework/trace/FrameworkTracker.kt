package com.torvinor.framework.trace

import com.torvinor.support.base.KibanaDataReport

/**
 * Reports the framework's milestones (SDK init, login, entering the game) to the telemetry.
 */
object FrameworkTracker {
    const val COMBO_INIT = "combo_init"
    const val GAME_CALL_LOGIN = "game_call_login"
    const val USER_CHANNEL_LOGIN = "user_channel_login"
    const val GAME_ENTER_GAME = "game_enter_game"

    fun log(event: String) {
        KibanaDataReport.getInstance().report(hashMapOf("module" to "framework", "event" to event))
    }
}
