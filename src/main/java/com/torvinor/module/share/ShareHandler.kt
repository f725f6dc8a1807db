/*
 * Sends share requests from the game either to ShareSDK or, for three platforms, to their own
 * share flow. appOnCreate must run first: it reads share_config.json, starts MobSDK, registers
 * each configured platform's settings with ShareSDK and records which platform numbers are
 * supported. share stores the request and its callback, then either goes straight to shareDirect
 * or asks for storage permissions; the observer set up in init resumes the request once they are
 * answered. shareDirect checks the request and picks a path, and every outcome is reported through
 * callback.
 */
package com.torvinor.module.share

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PermissionUtils
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IShareModule
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.mob.MobSDK
import com.mob.OperationCallback

import org.json.JSONObject

/**
 * The constructor is private, so the only instance is the one built in HandlerHolder.
 */
class ShareHandler private constructor() {
    /**
     * Starts as "" rather than null, so a shareDirect call before any share fails at JSON parsing,
     * not with the empty-params message.
     */
    private var shareParams: String? = ""
    /**
     * Platform numbers that shareDirect accepts, filled from the config keys by platformInit. It
     * stays empty if appOnCreate fails, and then every share is rejected as unsupported.
     */
    private val supportPlatform = arrayListOf<Int>()
    /** Where the pending request's result goes; without one, to the legacy callback. */
    private var shareCallback: IShareModule.IShareCallback? = null

    // The game activity hands its permission results on through the lifecycle: the pending
    // request goes on once both storage permissions are granted.
    init {
        // The observer runs for every activity event, so everything below is filtered to
        // permission results carrying the share request code.
        LifecycleManager.registerActivityObserver { _, arg ->
            val data = ActivityStatus.ON_REQUEST_PERMISSION_RESULT.requestPermissionResultData
            if (arg === ActivityStatus.ON_REQUEST_PERMISSION_RESULT && data != null
                && data.requestCode == ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE
            ) {
                val results = data.grantResult ?: IntArray(0)
                // The isNotEmpty test is needed because all() is true on an empty array. An empty
                // result, such as an interrupted request, therefore counts as a denial and not a
                // grant.
                if (results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // Continues with the shareParams and shareCallback that share stored before
                    // asking for permissions.
                    shareDirect()
                } else {
                    callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | permission denied", null)
                }
            }
        }
    }

    companion object {
        //单例，初始化
        var instance: ShareHandler = HandlerHolder.holder
    }


    /**
     * Any failure is logged and swallowed, such as a missing asset, a missing mob_app_key or a bad
     * platform entry. Platforms registered before the failure stay registered.
     */
    fun appOnCreate(context: Context) {
        try {
            // use closes the asset stream even if the JSON parse throws.
            val jsonObject: JSONObject = context.assets.open("share_config.json").use {
                JSONObject(it.reader().readText())
            }
            MobSDK.init(context, jsonObject.getString("mob_app_key"), jsonObject.getString("mob_app_secret"))
            // 隐私协议处理
            MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void>() {
                override fun onComplete(result: Void?) {
                    LogUtils.d("submitPolicyGrantResult onComplete")
                }

                override fun onFailure(error: Throwable?) {
                    LogUtils.d("submitPolicyGrantResult onFailure $error")
                }
            })
            // Runs after MobSDK.init, so the platform settings are set on a started SDK.
            platformInit(jsonObject)
        } catch (t: Exception) {
            LogUtils.w("shareHandler appOnCreate failed", t)
        }
    }

    private fun platformInit(jsonObject: JSONObject) {
        supportPlatform.clear()
        // Every top-level key is tried. Keys such as mob_app_key match no platform, map to null
        // and are skipped.
        val keySet = jsonObject.keys()
        while (keySet.hasNext()) {
            val name = keySet.next()
            val platformDevInfo: PlatformDevInfo? = when (name) {
                "Wechat" -> PlatformDevInfo.Wechat
                "FacebookMessenger" -> PlatformDevInfo.FacebookMessenger
                "WechatMoments" -> PlatformDevInfo.WechatMoments
                "MiHoYoMix" -> PlatformDevInfo.MiHoYoMIX
                "MiHoYoPic" -> PlatformDevInfo.MIHOYOPIC
                "MiHoYoComment" -> PlatformDevInfo.MIHOYOCOMMENT
                "KakaoStory" -> PlatformDevInfo.KakaoStory
                "QQ" -> PlatformDevInfo.QQ
                "QZone" -> PlatformDevInfo.QZone
                "SinaWeibo" -> PlatformDevInfo.SinaWeibo
                "Facebook" -> PlatformDevInfo.Facebook
                "Twitter" -> PlatformDevInfo.Twitter
                "WhatsApp" -> PlatformDevInfo.WhatsApp
                "Instagram" -> PlatformDevInfo.Instagram
                else -> null
            }
            if (platformDevInfo != null) {
                // This shifts the numbering to start at 1 when SinaWeibo is the first enum entry.
                // For example, SinaWeibo becomes 1 instead of 0. The stored numbers must match the
                // ShareConst.SharePlatform values that shareDirect receives.
                val ordinal = if (PlatformDevInfo.SinaWeibo.ordinal == 0) {
                    platformDevInfo.ordinal + 1
                } else {
                    platformDevInfo.ordinal
                }
                supportPlatform.add(ordinal)
                // The three platforms outside ShareSDK are only recorded, so they need no config
                // object. Every other recognised key must hold a JSON object, or getJSONObject
                // throws and ends the loop, leaving the remaining keys unregistered.
                if (platformDevInfo != PlatformDevInfo.MiHoYoMIX && platformDevInfo != PlatformDevInfo.MIHOYOPIC
                    && platformDevInfo != PlatformDevInfo.MIHOYOCOMMENT
                ) {
                    platformDevInfo.parseJson(jsonObject.getJSONObject(name))
                    ShareSDK.setPlatformDevInfo(platformDevInfo.platformName, platformDevInfo.getDevInfoMap())
                }
            }

        }
    }


    /**
     * Overwrites any pending request. A second call while a permission dialog is open replaces the
     * first request and its callback.
     */
    fun share(params: String?, callback: IShareModule.IShareCallback? = null) {
        ComboLog.i("share")
        this.shareParams = params
        this.shareCallback = callback
        // With both permissions already granted, the share goes ahead at once, inside this call.
        if (PermissionUtils.checkPermission(
                SDKConfig.instance.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            && PermissionUtils.checkPermission(
                SDKConfig.instance.activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            shareDirect()
        } else {
            // 请求存储权限，结果在上面 init 的生命周期观察者中处理
            PermissionUtils.checkPermission(
                SDKConfig.instance.activity,
                ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    fun shareDirect() {
        // This is only null when share was called with null params.
        if (this.shareParams == null) {
            callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | empty params", null)
            return
        }
        // 按照约定的平台编号判断分享平台
        try {
            // A bad JSON string, or a missing or non-integer "platform" field, throws into the
            // catch below.
            val jsonObject = JSONObject(this.shareParams)
            val platformNum = jsonObject.getInt("platform")
            // Platforms missing from the config are rejected here, before any mapping or SDK call.
            if (!this.supportPlatform.contains(platformNum)) {
                callback(
                    "share_share",
                    ShareResult.SHARE_SHARE_FAILED,
                    "share failed | unsupported platformNum $platformNum",
                    null
                )
                return
            }
            // A number with no match maps to null, which share4ShareSDK reports as unsupported.
            val platformDevInfo: PlatformDevInfo? = when (platformNum) {
                ShareConst.SharePlatform.SINAWEIBO -> PlatformDevInfo.SinaWeibo
                ShareConst.SharePlatform.QQ -> PlatformDevInfo.QQ
                ShareConst.SharePlatform.WECHAT -> PlatformDevInfo.Wechat
                ShareConst.SharePlatform.TWITTER -> PlatformDevInfo.Twitter
                ShareConst.SharePlatform.KAKAOSTORY -> PlatformDevInfo.KakaoStory
                ShareConst.SharePlatform.QZONE -> PlatformDevInfo.QZone
                ShareConst.SharePlatform.WECHATMOMENTS -> PlatformDevInfo.WechatMoments
                ShareConst.SharePlatform.FACEBOOK -> PlatformDevInfo.Facebook
                ShareConst.SharePlatform.INSTAGRAM -> PlatformDevInfo.Instagram
                ShareConst.SharePlatform.WHATSAPP -> PlatformDevInfo.WhatsApp
                ShareConst.SharePlatform.FACEBOOKMESSENGER -> PlatformDevInfo.FacebookMessenger
                ShareConst.SharePlatform.MIHOYO_MIX -> PlatformDevInfo.MiHoYoMIX
                ShareConst.SharePlatform.MIHOYO_PIC -> PlatformDevInfo.MIHOYOPIC
                ShareConst.SharePlatform.MIHOYO_COMMENT -> PlatformDevInfo.MIHOYOCOMMENT
                else -> null
            }
            // These three platforms skip ShareSDK and use their own share flow; all others go
            // through OnekeyShare.
            if (platformDevInfo == PlatformDevInfo.MiHoYoMIX || platformDevInfo == PlatformDevInfo.MIHOYOPIC || platformDevInfo == PlatformDevInfo.MIHOYOCOMMENT) {
                share4MiHoYo(platformDevInfo, jsonObject)
            } else {
                share4ShareSDK(platformDevInfo, platformNum, jsonObject)
            }
        }catch (exception: Exception) {
            ComboLog.d("params is not the type of json")
            callback("share_share",
                ShareResult.SHARE_SHARE_FAILED,
                "share Failed | params is not the type of json",
                null)
        }
    }

    private fun share4MiHoYo(platformDevInfo: PlatformDevInfo?, jsonObject: JSONObject) {
        // Success is reported as soon as sharing starts, with code 0 and no data. Later success,
        // cancel and error events are only logged, so the caller gets exactly one result.
        platformDevInfo?.setPlatformShareParams(jsonObject, object : MysShareStatusListener {
            override fun onShareStart() {
                LogUtils.d("share onShareStart")
                callback("share_share", 0, "share succeed", null)
            }

            override fun onShareSuccess() {
                LogUtils.d("share onShareSuccess")
            }

            override fun onShareCancel() {
                LogUtils.d("share onShareCancel")
            }

            override fun onShareError(errorCode: Int) {
                LogUtils.d("share onError errorCode $errorCode")
            }
        })
    }

    private fun share4ShareSDK(platformDevInfo: PlatformDevInfo?, platformNum: Int, jsonObject: JSONObject) {
        val platformName = platformDevInfo?.platformName
        // A null platform from the mapping gives a null name and ends here as unsupported.
        if (TextUtils.isEmpty(platformName)) {
            callback(
                "share_share",
                ShareResult.SHARE_SHARE_FAILED,
                "share failed | unsupported platformNum $platformNum",
                null
            )
            return
        }
        val platform: Platform = ShareSDK.getPlatform(platformName)
        // For these platforms an installed client is required. SinaWeibo and QZone are not in the
        // list and skip this check.
        if ((platformNum == ShareConst.SharePlatform.FACEBOOK
                    || platformNum == ShareConst.SharePlatform.INSTAGRAM
                    || platformNum == ShareConst.SharePlatform.KAKAOSTORY
                    || platformNum == ShareConst.SharePlatform.QQ
                    || platformNum == ShareConst.SharePlatform.WECHAT
                    || platformNum == ShareConst.SharePlatform.WECHATMOMENTS
                    || platformNum == ShareConst.SharePlatform.FACEBOOKMESSENGER
                    || platformNum == ShareConst.SharePlatform.TWITTER
                    || platformNum == ShareConst.SharePlatform.WHATSAPP
                    ) && !platform.isClientValid
        ) {
            callback(
                "share_share",
                ShareResult.SHARE_SHARE_NOT_INSTALLED,
                "share failed| not install $platformName",
                null
            )
        } else if (platformNum != ShareConst.SharePlatform.QZONE || ShareUtils.isValidClient(
                arrayOf(
                    "com.tencent.mobileqq",
                    "com.tencent.mobileqqi",
                    "com.tencent.qqlite",
                    "com.tencent.minihd.qq",
                    "com.tencent.tim",
                    "com.qzone"
                )
            )
        ) {
            // 初始化分享菜单
            val oks = OnekeyShare()
            oks.setPlatform(platformName)
            oks.setDisappearShareToast(true)
            oks.setSilent(true)
            // The share content is filled from the request JSON when OnekeyShare asks for it, not
            // here.
            oks.setShareContentCustomizeCallback(ShareContentCustomizeCallback { _, paramsToShare ->
                platformDevInfo?.setPlatformShareParams(paramsToShare, jsonObject)
            })
            // 分享结果回调
            val platformNumParams = hashMapOf(
                "platform" to platformNum,
                "type" to jsonObject.getInt("type")
            )
            // Each result carries the platform number and type, so the caller can tell which
            // request it answers.
            oks.setCallback(object : PlatformActionListener {
                override fun onCancel(platform: Platform?, action: Int) {
                    callback(
                        "share_share",
                        ShareResult.SHARE_SHARE_CANCEL,
                        "share canceled",
                        platformNumParams
                    )
                }

                override fun onError(platform: Platform?, action: Int, error: Throwable) {
                    LogUtils.wtf("share onError", error)
                    callback(
                        "share_share",
                        ShareResult.SHARE_SHARE_FAILED,
                        "share failed",
                        platformNumParams
                    )
                }

                override fun onComplete(platform: Platform?, action: Int, params: HashMap<String, Any>?) {
                    callback(
                        "share_share",
                        0,
                        "share succeed",
                        platformNumParams
                    )
                }
            })
            // 启动分享GUI
            oks.show(SDKConfig.instance.activity)
        } else {
            // Reached only for QZone when none of the listed client packages is present.
            callback(
                "share_share",
                ShareResult.SHARE_SHARE_NOT_INSTALLED,
                "share failed| not install $platformName",
                null
            )
        }
    }


    /**
     * 异步返回分享结果
     */
    fun callback(funcName: String, code: Int, msg: String, data: Map<String, Any>?) {
        // res is used only on the legacy path; the per-request callback gets the code, message and
        // data directly.
        val res = HashMap<String, Any>()
        res["ret"] = code
        res["msg"] = msg
        if (data != null) {
            res["data"] = data
        }
        // shareCallback is never cleared after a result is sent. A late result from an earlier
        // share goes to whatever callback the latest share call set.
        val resultCallback = shareCallback
        if (resultCallback != null) {
            // The data map is flattened into key–value pairs, so null data sends no pairs.
            resultCallback.onShareResult(code, msg, *(data ?: emptyMap()).toList().toTypedArray())
        } else {
            // Without a per-request callback, the result goes out as JSON under funcName, e.g.
            // {"ret":0,"msg":"share succeed","data":{"platform":…,"type":…}}.
            FrameworkHandler.instance.callback(funcName, GsonUtils.toString(res))
        }
    }

    /**
     * The single ShareHandler is built here the first time HandlerHolder is used, so the init
     * observer is registered only once.
     */
    private object HandlerHolder {
        val holder = ShareHandler()
    }
}
