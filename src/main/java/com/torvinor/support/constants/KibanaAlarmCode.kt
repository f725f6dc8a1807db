package com.torvinor.support.constants

/**
 * Alarm codes sent with KibanaDataReport.alarm.
 */
enum class KibanaAlarmCode(val code: Int) {
    CODE_SUCCESS(0),
    CODE_NET_4XX(1),
    CODE_NET_5XX(2),
    CODE_NET_OTHER(3),
    CODE_NET_EXCEPTION(4)
}
