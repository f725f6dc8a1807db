package com.torvinor.support.base.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

/**
 * Asks for one runtime permission with the SDK's own words: a tips dialog first when the user
 * refused before, and, once the user refused for good, a dialog that leads to the app's settings.
 * The activity hands its permission and activity results to the companion.
 */
class PermissionUtils {
    class RequestPermissionParam(
        val code: Int,
        val permission: String,
        val callback: RequestPermissionResultCallback,
        val tipsUIParam: TipsUIParam,
        val gotoSettingUIParam: GotoSettingUIParam
    )

    interface RequestPermissionResultCallback {
        fun onSuccess()

        fun onFailure()
    }

    class TipsUIParam(val tips: String?, val confirm: String?)

    class GotoSettingUIParam(val title: String?, val tip: String?, val cancel: String?, val confirm: String?)

    companion object {
        private val pending = HashMap<Int, RequestPermissionParam>()

        private fun granted(activity: Activity, param: RequestPermissionParam) =
            activity.checkSelfPermission(param.permission) == PackageManager.PERMISSION_GRANTED

        fun requestPermission(activity: Activity, param: RequestPermissionParam) {
            if (granted(activity, param)) {
                param.callback.onSuccess()
                return
            }
            pending[param.code] = param
            val request = { activity.requestPermissions(arrayOf(param.permission), param.code) }
            if (activity.shouldShowRequestPermissionRationale(param.permission)) {
                AlertDialog.Builder(activity).setMessage(param.tipsUIParam.tips).setCancelable(false)
                    .setPositiveButton(param.tipsUIParam.confirm) { _, _ -> request() }.show()
            } else {
                request()
            }
        }

        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val param = pending[requestCode] ?: return
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pending.remove(requestCode)
                param.callback.onSuccess()
            } else if (activity.shouldShowRequestPermissionRationale(param.permission)) {
                pending.remove(requestCode)
                param.callback.onFailure()
            } else {
                val setting = param.gotoSettingUIParam
                AlertDialog.Builder(activity).setTitle(setting.title).setMessage(setting.tip).setCancelable(false)
                    .setNegativeButton(setting.cancel) { _, _ -> pending.remove(requestCode)?.callback?.onFailure() }
                    .setPositiveButton(setting.confirm) { _, _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                        activity.startActivityForResult(intent, requestCode)
                    }.show()
            }
        }

        /** Back from the settings: the permission is either given now or refused. */
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            val param = pending.remove(requestCode) ?: return
            if (granted(activity, param)) param.callback.onSuccess() else param.callback.onFailure()
        }
    }
}
