/*
 * Checks through the package manager whether an app is installed; any stops at the first one
 * found, and an empty array gives false.
 */
package com.torvinor.module.share

import android.content.pm.PackageManager
import com.torvinor.openapi.ComboApplication

object ShareUtils {
    /**
     * Whether any of these app packages is installed.
     */
    fun isValidClient(packages: Array<String>): Boolean = packages.any {
        try {
            // A missing package throws NameNotFoundException, which counts as not installed.
            ComboApplication.getContext().packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
