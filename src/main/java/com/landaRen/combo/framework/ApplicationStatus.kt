package com.landaren.combo.framework

import android.app.Application
import android.content.Context

/**
 * Application events; like ActivityStatus, each constant holds the data of its latest event.
 */
enum class ApplicationStatus {
    ON_ATTACH_BASE_CONTEXT,
    ON_APP_CREATE,
    ;

    var attachedContextData: AttachedContextData? = null
    var appCreated: AppCreated? = null

    data class AttachedContextData(val context: Context?)

    data class AppCreated(val app: Application?)
}
