/*
 * Reports false for a null context or a missing connectivity service; otherwise it reports whether
 * the active network is connected.
 */
package com.torvinor.module.notice.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
