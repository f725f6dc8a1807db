package com.torvinor.module.download

/**
 * What LiveService is asked to do, sent as the STATE extra (an enum is Serializable).
 */
enum class Action {
    WAKE, START_LIVE, UPDATE_PROGRESS, FINISH, STOP_LIVE
}
