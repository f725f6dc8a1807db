/*
 * Names activity lifecycle and callback events, and lets an event constant carry that callback's
 * arguments in nullable payload fields grouped into small data classes.
 */
package com.landaren.combo.framework

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

enum class ActivityStatus {
    UNKNOWN,
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_RESTART,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_NEW_INTENT,
    ON_REQUEST_PERMISSION_RESULT,
    ON_ATTACHED_TO_WINDOW,
    ON_DETACHED_TO_WINDOW,
    ON_ACTIVITY_RESULT,
    ON_SAVE_INSTANCE_STATE,
    ON_CONFIGURATION_CHANGED,
    ON_BACK_PRESSED,
    ;

    /**
     * Each enum constant is one shared instance, so these fields keep the last value assigned to
     * that constant until overwritten; nothing in the enum itself assigns them.
     */
    var intentData: IntentData? = null
    var requestPermissionResultData: RequestPermissionResultData? = null
    var activityResultData: ActivityResultData? = null
    var onSaveInstanceStateData: OnSaveInstanceStateData? = null
    var onConfigurationChangedData: OnConfigurationChanged? = null


    data class IntentData(
        val intent: Intent? = null
    )

    /**
     * Data-class equality compares grantResult by array reference, not by its contents.
     */
    data class RequestPermissionResultData(
        val requestCode: Int? = null,
        val permission: List<String>? = null,
        val grantResult: IntArray? = null
    )

    data class ActivityResultData(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent? = null
    )

    data class OnSaveInstanceStateData(
        val outState: Bundle? = null
    )

    data class OnConfigurationChanged(
        val newConfig: Configuration? = null
    )
}
