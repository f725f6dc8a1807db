package com.torvinor.support.base

/**
 * Which network calls raise an alarm.
 */
object KibanaAlarmConfig {
    /**
     * Only failures do: a call that threw (no status code) or answered with anything but 200.
     */
    fun needReport(statusCode: Int?, url: String): Boolean = statusCode != 200
}
