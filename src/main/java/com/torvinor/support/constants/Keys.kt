/*
 * Collects string key names as read-only properties of one object. They are declared val rather
 * than const val, so each use reads a property instead of inlining the text.
 */
package com.torvinor.support.constants

object Keys {

    val EMAIL_BIND_REMIND = "email_bind_remind"
    val EMAIL_BIND_REMIND_INTERVAL = "email_bind_remind_interval"
    val COMBO_CLIENT_CONFIG = "combo_client_config"

    val ENABLE_BIND_GOOGLE_PAY_AID_UID = "enable_bind_google_pay_aid_uid"
    val REPORT_BLACK_LIST = "report_black_list"
    val DISABLE_EMAIL_BIND_SKIP = "disable_email_bind_skip"

    val GET_GOOGLE_PRODUCT_INFO_RETRY_COUNT = "google_product_info_retry_count"

    val VALS = "vals"
    val KIBANA_DB_IS_UPDATE = "kibana_db_is_update"

    val HTTP_KEEP_ALIVE_TIME = "http_keep_alive_time"

}
