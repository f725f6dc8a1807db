/*
 * Answers whether the headset's Bluetooth permission is granted, and requests it, both through
 * LaunchHandler's singleton; init, setEnvironment and setLanguage do nothing.
 */
package com.torvinor.framework.module.launch

import android.Manifest
import android.app.Application
import android.os.Build
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IHeadsetBluetoothModuleInternal

/**
 * The permission a Bluetooth headset needs, asked for like any other runtime permission.
 */
object HeadsetBluetoothModule : IHeadsetBluetoothModuleInternal {
    /**
     * A getter, so the API level is checked on each read: BLUETOOTH_CONNECT from Android 12 (S)
     * on, BLUETOOTH below it.
     */
    private val permission
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.BLUETOOTH

    override fun headSetBluetoothPermissionOpen() = LaunchHandler.getInstance().isPermissionOpen(permission)

    override fun requestHeadSetPermission(callback: IInvokeCallback) =
        LaunchHandler.getInstance().requestPermission(permission, callback)

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }
}
