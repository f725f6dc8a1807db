package com.torvinor.framework.module.report

import com.torvinor.support.config.ConfigCenter

/**
 * Where game events are uploaded: the current env's data report domain.
 */
object ReportH {

    const val UPLOAD_PATH = "game/report/api/upload"

    fun getUrl(): String = ConfigCenter.currentConfig().dataReportDomain + UPLOAD_PATH
}
