/*
 * Runs scan-to-login for a logged-in player. open launches a QR scanner activity, deal checks the
 * scanned link and asks the server to verify its ticket, and on success a dialog lets the player
 * confirm, after which login posts the confirmation with the player's data. The scanner's classes
 * are reached only by name through ReflectionUtils. Its result therefore arrives through a dynamic
 * proxy whose handler calls deal. The scanner learns the outcome through onValid or onInvalid,
 * invoked on the finish object it passed in. Requests are signed with the environment appKey, and
 * timestamps are in seconds.
 */
package com.landaren.combo.account

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.support.ToastUtils

import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

import org.json.JSONObject

/**
 * The constructor is private, so the companion's instance is the only QRManager.
 */
class QRManager private constructor() : Serializable {

    /**
     * Shows a toast and stops when no user is logged in, or when a guest on channel 1 tries to
     * scan. Any exception during the reflective setup is logged as a warning, and then the scanner
     * is not started.
     */
    fun open(ext: String) {
        if (SDKData.getInstance().userData == null) {
            ToastUtils.show(PlatformTools.getString("combo_login_first"))
            return
        }

        // 游客账号不可使用扫一扫
        if (SDKInfo.getChannelId() == 1) {
            val user = SDKData.getInstance().userData
            if (user?.getDataByKey("guest") == true) {
                ToastUtils.show(PlatformTools.getString("combo_guest_scan_invalid"))
                return
            }
        }

        try {
            val captureActivity = ReflectionUtils.getClass("com.torvinor.module.platform.zxing.android.CaptureActivity")
            val intent = Intent(SDKConfig.getInstance().activity, captureActivity)
            val config = ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.ZxingConfig")
            ReflectionUtils.invokeMethod(config, "setFullScreenScan", arrayOf(Boolean::class.java), arrayOf(false))
            val clazz = ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult")
            // Every method called on the proxy goes to deal, whatever its name. args[0] is passed
            // as the scanned text and args[1] as the finish object, and the handler always returns
            // null.
            ReflectionUtils.invokeMethod(config, "setScanResult", arrayOf(clazz), arrayOf(ReflectionUtils.newInstanceInterface(QRManager::class.java.classLoader, "com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult", object : ScanResultProxy {
                override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
                    if (args == null) {
                        deal(null, ext, null)
                    } else {
                        deal(args[0], ext, args[1])
                    }
                    return null
                }
            })))
            // UINoticeWords is built through its seven-string constructor. The strings go in this
            // order: title, settings button, scan notice, camera settings title, permission
            // notice, cancel and permission request tip.
            ReflectionUtils.invokeMethod(config, "setNoticeWords", arrayOf(ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.UINoticeWords")), arrayOf(ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.UINoticeWords", arrayOf(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java),
                    arrayOf(PlatformTools.getString("combo_qrcode_title"), PlatformTools.getString("combo_go_setting"), PlatformTools.getString("combo_qrcode_notice_scan"),
                            PlatformTools.getString("file_upload_setting_camera_title"), PlatformTools.getString("combo_qrcode_notice_permission"),
                            PlatformTools.getString("combo_platform_cancel"),
                            PlatformTools.getString("scan_tips_request_camera_permission")))))
            // The extra's key is read from the scanner's Constant class. The config is cast to
            // Serializable so that putExtra accepts it.
            val key = ReflectionUtils.getStaticFieldValue("com.torvinor.module.platform.zxing.common.Constant", "INTENT_ZXING_CONFIG") as String
            intent.putExtra(key, config as Serializable)
            SDKConfig.getInstance().activity.startActivity(intent)
            PlatformTools.analysisReport("qrcode")
        } catch (e: Exception) {
            ComboLog.w("QRManager.open", e)
        }
    }

    private fun deal(data: Any?, ext: String, scanFinish: Any?) {
        val uri = Uri.parse(data as String?)
        val appId = uri.getQueryParameter("app_id")
        val ticket = uri.getQueryParameter("ticket")
        val gameName = uri.getQueryParameter("app_name")
        // A code passes only with a non-empty ticket and an app_id equal to this app's environment
        // appId. For example, with appId 4, "?app_id=4&ticket=abc" passes, while app_id=5 or a
        // missing ticket shows the invalid-code toast and calls onInvalid.
        if (TextUtils.isEmpty(appId) || appId != SDKInfo.getEnvInfo().appId.toString()
                || TextUtils.isEmpty(ticket)) {
            ToastUtils.show(PlatformTools.getString("combo_invalid_qrcode"))
            ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
            return
        }
        val params = HashMap<String, Any?>()
        params["app_id"] = Integer.parseInt(appId)
        params["ticket"] = ticket
        params["device"] = SDKInfo.deviceId()
        params["ts"] = System.currentTimeMillis() / 1000

        // The sign covers only the four fields above and is added afterwards, so it is not part of
        // its own input.
        params["sign"] = Tools.signNew(params, SDKInfo.getEnvInfo().appKey)
        OkhttpHelper.post(H.getBase() + "combo/panda/qrcode/scan", params, dealCallback(this, scanFinish, gameName, appId, ticket, ext))
    }

    /**
     * The request is sent with payload as a nested map. The sign, however, is computed over a flat
     * copy in which payload becomes the payload.proto, payload.raw and payload.ext keys. A null or
     * empty ext is sent as an empty string.
     */
    fun login(appId: Int, ticket: String?, ext: String?) {
        val payload = HashMap<String, Any?>()
        payload["proto"] = "Combo"
        payload["raw"] = getRawData()
        payload["ext"] = if (TextUtils.isEmpty(ext)) "" else ext
        val params = HashMap<String, Any?>()
        params["app_id"] = appId
        params["ticket"] = ticket
        params["device"] = SDKInfo.deviceId()
        params["payload"] = payload
        params["ts"] = System.currentTimeMillis() / 1000
        // payload的子数据计算到sign中时候, 用proto、ext、raw结构存入
        val sortParams = HashMap<String, Any?>()
        sortParams.putAll(params)
        sortParams.remove("payload")
        sortParams["payload.proto"] = payload["proto"]
        sortParams["payload.raw"] = payload["raw"]
        sortParams["payload.ext"] = payload["ext"]
        params["sign"] = Tools.signNew(sortParams, SDKInfo.getEnvInfo().appKey)
        OkhttpHelper.post(H.getBase() + "combo/panda/qrcode/confirm", params, qrLoginCallback())
    }

    /**
     * When the channel provides no extra raw data, this serializes the user data's toDataJSON,
     * logging the error and returning an empty string if that fails. Otherwise it copies that map
     * and puts the channel's entries over it. On a duplicate key, the channel's value wins.
     */
    private fun getRawData(): String {
        val channel = ComboInternal.accountChannelInternal() as ICNChannelModule
        return if (channel.getQrCodeRawData().isEmpty()) {
            try {
                JSONObject(SDKData.getInstance().userData!!.toDataJSON()).toString()
            } catch (e: Exception) {
                ComboLog.e("get raw data error", e)
                ""
            }

        } else {
            val map: MutableMap<String, Any?> = SDKData.getInstance().userData!!.toDataJSON().toMutableMap()
            map.putAll(channel.getQrCodeRawData())
            JSONObject(map).toString()
        }
    }

    /** The scan's answer: a good code closes the scanner and asks the player to confirm the login. */
    private fun dealCallback(manager: QRManager, scanFinish: Any?, gameName: String?, appId: String?, ticket: String?, ext: String) =
        object : SimpleCallback<Any>() {
            override fun onUiSuccess(entity: Any?) {
                ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
                PlatformTools.analysisReport("qrcode_verify")
                val dialog = EnsureTwoBtnDialog(SDKConfig.getInstance().activity,
                        String.format(PlatformTools.getString("combo_ensure_login_tips"), gameName),
                        PlatformTools.getString("combo_platform_cancel"), PlatformTools.getString("combo_ensure_login"))
                // Confirming dismisses the dialog first and then sends the login. appId was
                // already checked in deal against the environment appId.
                dialog.rightCallback = {
                    dialog.dismiss()
                    manager.login(Integer.parseInt(appId!!), ticket, ext)
                }
                dialog.leftCallback = { dialog.dismiss() }
                dialog.show()
            }

            // Every server failure is shown as an expired code, and the scanner is told the code
            // is invalid.
            override fun onUiFailure(code: Int, msg: String?) {
                ToastUtils.show(PlatformTools.getString("combo_expired_qrcode"))
                ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
            }
        }

    /** The confirm's answer is not acted on. */
    private fun qrLoginCallback() = object : SimpleCallback<Any>() {
        override fun onUiSuccess(entity: Any?) {}

        override fun onUiFailure(code: Int, msg: String?) {}
    }

    companion object {
        /**
         * The shared instance is taken from the private Holder object.
         */
        val instance: QRManager = Holder.holder
    }

    private object Holder {
        val holder = QRManager()
    }

    /**
     * Lets one anonymous object serve as the invocation handler for the reflective ScanResult
     * proxy while also being Serializable.
     */
    interface ScanResultProxy : InvocationHandler, Serializable
}
