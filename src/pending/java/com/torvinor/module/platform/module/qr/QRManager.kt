/*
 * Drives a QR login confirmation through one shared instance. open checks that a non-guest user is
 * logged in, then starts CaptureActivity with a ZxingConfig whose result callback calls deal. deal
 * checks the scanned query parameters against this app and posts a signed scan request. On success
 * it shows an EnsureTwoBtnDialog, and its confirm button calls login. login posts a signed confirm
 * request whose payload carries getRawData's JSON and the caller's ext.
 */
package com.torvinor.module.platform.module.qr

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.H
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.module.platform.zxing.android.CaptureActivity
import com.torvinor.module.platform.zxing.bean.UINoticeWords
import com.torvinor.module.platform.zxing.bean.ZxingConfig
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import java.io.Serializable
import org.json.JSONObject

class QRManager private constructor() : Serializable {

    companion object {
        /**
         * The single instance comes from Holder; the constructor is private, so this is the only
         * way to get one.
         */
        val instance: QRManager =
            Holder.holder
    }

    fun open(ext: String?) {
        if (SDKData.instance.userData == null) {
            ToastUtils.show(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_login_first")
            )
            return
        }
        // The guest check applies only when channelId is 1, and only a stored value of true blocks
        // the scan.
        if (InfoModuleHandler.instance.channelId == 1
            && SDKData.instance.userData?.getDataByKey("guest") == true
        ) {
            ToastUtils.show(
                SDKConfig.instance.activity,
                PlatformTools.getString(
                    "combo_guest_scan_invalid"
                )
            )
            return
        }
        val intent =
            Intent(
                SDKConfig.instance.activity,
                CaptureActivity::class.java
            )
        val config =
            ZxingConfig()
        config.isFullScreenScan = false
        // The callback travels inside the config put into the intent, so deal later receives the
        // ext captured here and the scanner's ScanFinish handle.
        config.setScanResult(object : ZxingConfig.ScanResult {
            override fun onResult(
                data: String,
                scanFinish: ZxingConfig.ScanFinish?
            ) {
                deal(data, ext, scanFinish)
            }
        })
        config.setNoticeWords(
            UINoticeWords(
                PlatformTools.getString("combo_qrcode_title"),
                PlatformTools.getString("combo_go_setting"),
                PlatformTools.getString("combo_qrcode_notice_scan"),
                PlatformTools.getString("file_upload_setting_camera_title"),
                PlatformTools.getString("combo_qrcode_notice_permission"),
                PlatformTools.getString("combo_platform_cancel"),
                PlatformTools.getString(
                    "scan_tips_request_camera_permission"
                )
            )
        )
        intent.putExtra("zxingConfig", config)
        SDKConfig.instance.activity.startActivity(intent)
        PlatformTools.analysisReport("qrcode")
    }

    private fun deal(data: String, ext: String?, scanFinish: ZxingConfig.ScanFinish?) {
        // For scanned text with the query app_id=12&ticket=t1&app_name=Foo, this reads "12", "t1"
        // and "Foo". The scan is accepted only if "12" equals appId as a string and the ticket is
        // non-empty.
        val uri = Uri.parse(data)
        val app_id = uri.getQueryParameter("app_id")
        val ticket = uri.getQueryParameter("ticket")
        val app_name = uri.getQueryParameter("app_name")
        if (TextUtils.isEmpty(app_id) || app_id != InfoModuleHandler.instance.appId.toString()
            || TextUtils.isEmpty(ticket)
        ) {
            ToastUtils.show(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_invalid_qrcode")
            )
            // Tells the scanner the code was rejected, before any network call.
            scanFinish?.onInvalid()
            return
        }
        val query = hashMapOf<String, Any?>()
        query["app_id"] = app_id!!.toInt()
        query["ticket"] = ticket!!
        query["device"] = InfoModuleHandler.instance.deviceId
        // The timestamp is in seconds.
        query["ts"] = System.currentTimeMillis() / 1000
        // The signature covers the four fields above and is added after them, so it never signs
        // itself.
        query["sign"] = Tools.signNew(query, InfoModuleHandler.instance.appKey)
        OkhttpHelper.post(
            H.base + "combo/panda/qrcode/scan",
            query,
            object : SimpleCallback<Any>() {
                override fun onUiSuccess(result: Any) {
                    scanFinish?.onValid()
                    PlatformTools.analysisReport("qrcode_verify")
                    // A missing app_name reaches String.format as null.
                    val dialog = EnsureTwoBtnDialog(
                        SDKConfig.instance.activity,
                        String.format(
                            PlatformTools.getString("combo_ensure_login_tips"),
                            app_name
                        ), PlatformTools.getString("combo_platform_cancel")
                        , PlatformTools.getString("combo_ensure_login")
                    )
                    // Confirm closes the dialog and logs in with this scan's app_id and ticket.
                    // Cancel below only closes it, with no request.
                    dialog.rightCallback = {
                        dialog.dismiss()
                        login(app_id.toInt(), ticket, ext)
                    }
                    dialog.leftCallback = {
                        dialog.dismiss()
                    }
                    dialog.show()
                }

                // Every failure code shows the same expired-code toast and marks the scan invalid.
                override fun onUiFailure(code: Int, msg: String) {
                    ToastUtils.show(
                        SDKConfig.instance.activity,
                        PlatformTools.getString("combo_expired_qrcode")
                    )
                    scanFinish?.onInvalid()
                }

            })
    }

    /**
     * 确认登录
     */
    private fun login(appId: Int, ticket: String, ext: String?) {
        // A null or empty ext is sent as "".
        val extStr = if (TextUtils.isEmpty(ext)) "" else ext
        val payload: Map<String, String?> = hashMapOf(
            "proto" to "Combo",
            "raw" to getRawData(),
            "ext" to extStr
        )
        // A null deviceId throws here.
        val device = InfoModuleHandler.instance.deviceId!!
        val query: MutableMap<String, Any> = hashMapOf(
            "app_id" to appId,
            "ticket" to ticket,
            "device" to device,
            "payload" to payload,
            "ts" to System.currentTimeMillis() / 1000
        )
        // the payload is signed as flattened "payload.*" keys
        val sign: MutableMap<String, Any?> = HashMap()
        // The signing map copies the top-level fields, swaps the nested payload for three dotted
        // entries, and is signed. The request itself still sends payload as a nested map.
        sign.putAll(query)
        sign.remove("payload")
        sign["payload.proto"] = payload["proto"]
        sign["payload.raw"] = payload["raw"]
        sign["payload.ext"] = payload["ext"]
        query["sign"] = Tools.signNew(sign, InfoModuleHandler.instance.appKey)
        OkhttpHelper.post(
            H.base + "combo/panda/qrcode/confirm", query,
            object : SimpleCallback<Any>() {
                override fun onUiSuccess(result: Any) {
                }

                override fun onUiFailure(code: Int, msg: String) {
                }
            }
        )
    }

    private fun getRawData(): String {
        // When qrRawData is empty, the raw value is the user data as JSON. Only this branch
        // catches errors; it logs them and returns "".
        return if (PlatformModule.instance.mTemp?.qrRawData!!.isEmpty()) {
            try {
                JSONObject(SDKData.instance.userData!!.toDataJSON()).toString()
            } catch (e: Exception) {
                ComboLog.e("get raw data error", e)
                ""
            }
        } else {
            // user data merged with the temporary QR data
            val data: MutableMap<String, Any> =
                SDKData.instance.userData!!.toDataJSON().toMutableMap()
            // Entries from qrRawData replace user-data entries with the same key. For example,
            // {uid=1, name=a} merged with {name=b} gives {uid=1, name=b}.
            data.putAll(PlatformModule.instance.mTemp?.qrRawData!!)
            JSONObject(data).toString()
        }
    }

    /**
     * Holder exists only to create the single instance that the companion exposes.
     */
    private object Holder {
        val holder = QRManager()
    }
}
