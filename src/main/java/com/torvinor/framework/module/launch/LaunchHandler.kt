/*
 * Singleton handling launch-side calls: local notifications, opening URLs in a matching app with a
 * browser fallback, runtime permission checks and requests, opening links in one fixed store app,
 * and auto-test switches. Permission requests take request codes 1000–1999 from the rolling
 * permissionIndex. Their callbacks wait in two SparseArrays keyed by code minus 1000 until the
 * observer registered in init forwards the activity's permission result. Answers use type "0" for
 * granted, "1" when PermissionUtils.checkShow is true, and "2" otherwise. A lazily built OkHttp
 * interceptor adds a UI test header to SDK requests while uiTest is on.
 */
package com.torvinor.framework.module.launch

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.SparseArray

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.framework.utils.NotificationUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.addInterceptor
import com.landaRen.support.utils.PermissionUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager

import java.net.URLEncoder

import okhttp3.Interceptor

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LaunchHandler private constructor() {

    companion object {
        /**
         * LaunchHolder is initialised on first access, so the instance, and with it the lifecycle
         * observer, is created on the first getInstance call.
         */
        fun getInstance() = LaunchHolder.holder

        private const val TAPTAP_PACKAGE = "com.taptap"

        private const val UI_TEST_HEADER = "x-rpc-ui_test"
    }

    private object LaunchHolder {
        val holder = LaunchHandler()
    }

    /**
     * Single-permission callbacks, keyed by the index used for the request, which is the request
     * code minus 1000.
     */
    private val permissionMap = SparseArray<IInvokeCallback>()
    /**
     * Multi-permission callbacks, keyed the same way; an entry is removed when its result arrives.
     */
    private val multiPermissionMap = SparseArray<IInvokeCallback>()
    /**
     * Offset from 1000 for the next request code, wrapped to stay in 1000–1999: at 999 the code is
     * 1999, and the next request resets the index and uses 1000.
     */
    var permissionIndex = 0

    var globalAutoTest = false
        private set

    private var uiTest = false

    /** Marks every SDK request while the UI auto test is on; added to the HTTP stacks on first use. */
    private val uiTestInterceptor by lazy {
        // The flag is read for each request, so turning uiTest off stops the header without
        // removing the interceptor.
        Interceptor { chain ->
            val request = chain.request()
            chain.proceed(if (uiTest) request.newBuilder().header(UI_TEST_HEADER, "true").build() else request)
        }.also {
            // Registered with all three HTTP stacks once, when the lazy value is first read.
            HttpUtils.addInterceptor(it)
            addInterceptor(it)
            OkhttpHelper.addOkHttpClientsInterceptor(it)
        }
    }

    // The game activity hands its permission results on through the lifecycle.
    init {
        // Only the permission-result status is handled, and events without a request code are
        // skipped.
        LifecycleManager.registerActivityObserver { _, arg ->
            if (arg === ActivityStatus.ON_REQUEST_PERMISSION_RESULT) {
                val data = (arg as ActivityStatus).requestPermissionResultData
                if (data?.requestCode != null) {
                    onRequestPermissionsResult(data.requestCode, data.permission?.toTypedArray(), data.grantResult)
                }
            }
        }
    }


    /**
     * A linked map keeps insertion order, so a key's position gives the type getUrlValue expects:
     * 0 article, 1 topic, 2 account.
     */
    private val mysUrls = linkedMapOf(
        "article/" to "mihoyobbs://article/",
        "topicDetail/" to "mihoyobbs://topic/",
        "accountCenter/" to "mihoyobbs://user/"
    )

    fun showNotification(params: String?) {
        try {
            val jsonObject = JSONObject(params)
            // Missing keys give id 0 and empty title and content through optInt and optString.
            NotificationUtils.show(
                ComboApplication.getContext(),
                jsonObject.optInt("id"),
                jsonObject.optString("title"),
                jsonObject.optString("content"), true,
                "", "", "", null
            )
        } catch (je: JSONException) {
            ComboLog.e("show notification error", je)
        }
    }

    fun delNotification(params: String?) {
        try {
            // Parsing first sends a non-numeric id to the catch, so nothing is deleted for bad
            // input.
            params?.toInt()
            NotificationUtils.delNotification(
                ComboApplication.getContext(),
                FrameworkTools.stringToIntSafely(params, 0)
            )
        } catch (ne: NumberFormatException) {
            ComboLog.e("params is not num", ne)
        }
    }

    fun openNotificationSetting() {
        val intent = Intent()
        val context = ComboApplication.getContext()
        val packageName = context.applicationContext.packageName
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT -> {
                TODO("VERSION.SDK_INT < DONUT")
            }
        }
        val uid = context.applicationInfo.uid
        // API 26 and later use the platform extra names; older versions get the "app_package" and
        // "app_uid" extras.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", uid)
        }
        SDKConfig.instance.activity.startActivity(intent)
    }

    private val MHY_APP_PACKAGE = "com.landaren.hyperion"
    private val HYL_APP_PACAKGE = "com.landaren.hoyolab"


    /**
     * Example: ".../article/123?a=1" matches "article/" at index 0, getUrlValue gives "123", and
     * the app is asked to open the article deep link prefix plus "123". Other URLs on the two
     * known domains are URL-encoded into an openURL deep link. Anything else, null included, goes
     * to openChrome.
     */
    fun openUrl(url: String?) {
        mysUrls.entries.forEach {
            if (url?.contains(it.key) == true) {
                val pre = it.value
                openAppOrChrome(
                    url,
                    pre + getUrlValue(url, mysUrls.keys.indexOf(it.key)),
                    MHY_APP_PACKAGE
                )
                return
            }
        }
        if (url?.contains("bbs.landaren.com") == true) {
            openAppOrChrome(
                url,
                "mihoyobbs://openURL?url=" + URLEncoder.encode(url),
                MHY_APP_PACKAGE
            )
        } else if (url?.contains("hoyolab.com") == true) {
            openAppOrChrome(url, "hoyolab://openURL?url=" + URLEncoder.encode(url), HYL_APP_PACAKGE)
        } else {
            openChrome(url)
        }
    }

    fun isPermissionOpen(params: String?): Boolean {
        // Null or empty params count as granted.
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("request permission but the params is null")
            return true
        }
        return PermissionUtils.checkPermission(SDKConfig.instance.activity, params)
    }

    fun requestPermission(params: String?, callback: IInvokeCallback) {
        if (permissionIndex + 1000 >= 2000) {
            permissionIndex = 0
        }

        // Postfix ++ means the request code uses the old index, and the map key permissionIndex -
        // 1 is that same old index.
        if (PermissionUtils.checkPermission(
                SDKConfig.instance.activity,
                permissionIndex++ + 1000,
                params
            )
        ) {
            // Already granted answers type 0 at once and stores nothing.
            callbackPermission(callback, 0)
        } else {
            permissionMap.put(permissionIndex - 1, callback)
        }
    }


    /**
     * 判断权限结果时的回调方法
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        // Empty results arrive when the request is interrupted; they are dropped, and the callback
        // stays stored.
        if (permissions.isNullOrEmpty() || grantResults == null || grantResults.isEmpty()) {
            return
        }
        // Multi requests are checked first and removed before answering, so each multi callback
        // answers once.
        val multiBack = multiPermissionMap.get(requestCode - 1000)
        if (multiBack != null) {
            multiPermissionMap.remove(requestCode - 1000)
            callbackMultiPermission(multiBack, permissions, grantResults)
            return
        }
        // Stored under the index the request used, which is the request code less 1000; a result
        // this handler did not ask for is left to its owner.
        val back = permissionMap.get(requestCode - 1000) ?: return
        // 结果码在 1000－2000 范围内表示是请求的权限结果
        if (requestCode in 1000..1999) {
            // Only the first permission and its result decide the type.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callbackPermission(back, 0)
                return
            }
            if (PermissionUtils.checkShow(SDKConfig.instance.activity, permissions[0])) {
                callbackPermission(back, 1)
            } else {
                callbackPermission(back, 2)
            }
        }
    }

    /** params: a JSON array of permission names. */
    fun isMultiPermissionOpen(params: String?) = permissionNames(params).all { isPermissionOpen(it) }

    /** Answers a map from each permission name to its type, as requestPermission does for one. */
    fun requestMultiPermission(params: String?, callback: IInvokeCallback) {
        val permissions = permissionNames(params)
        if (permissionIndex + 1000 >= 2000) {
            permissionIndex = 0
        }
        if (PermissionUtils.checkPermission(SDKConfig.instance.activity, permissionIndex++ + 1000, *permissions)) {
            // All granted already: answers every name with type 0 without a system result.
            callbackMultiPermission(callback, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        } else {
            multiPermissionMap.put(permissionIndex - 1, callback)
        }
    }

    /**
     * Any parse failure is logged and turned into an empty array rather than thrown.
     */
    private fun permissionNames(params: String?): Array<String> = try {
        JSONArray(params).let { array -> Array(array.length()) { array.getString(it) } }
    } catch (e: Exception) {
        ComboLog.w("permission names are not a json array: $params")
        emptyArray()
    }

    private fun callbackMultiPermission(back: IInvokeCallback, permissions: Array<out String>, grantResults: IntArray) {
        // Example: names ["a","b"] with results [granted, denied] give a→"0" and b→"1" or "2".
        // getOrNull treats results shorter than the names as not granted.
        back.callbackSuccess("permission callback", *permissions.mapIndexed { i, permission ->
            permission to when {
                grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED -> "0"
                PermissionUtils.checkShow(SDKConfig.instance.activity, permission) -> "1"
                else -> "2"
            }
        }.toTypedArray())
    }

    val isTapTapInstalled: Boolean
        get() = try {
            ComboApplication.getContext().packageManager.getPackageInfo(TAPTAP_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    /** params: the link, opened in the TapTap app. */
    fun openTapTapLink(params: String?, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        try {
            if (!isTapTapInstalled) {
                // A missing app throws, so it reaches onFailure through the same path as a failed
                // start.
                throw ActivityNotFoundException("$TAPTAP_PACKAGE is not installed")
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(params)).setPackage(TAPTAP_PACKAGE)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SDKConfig.instance.activity.startActivity(intent)
            // Runs only after startActivity returns without throwing.
            onSuccess()
        } catch (e: Exception) {
            ComboLog.w("open taptap link failed", e)
            onFailure(e)
        }
    }

    fun setGlobalAutoTest(params: String?) {
        // Kotlin's toBoolean is true only for "true", ignoring case; null and anything else give
        // false.
        globalAutoTest = params.toBoolean()
    }

    /** The code holds no list of functions to mock, so every call runs for real. */
    fun needMockFunction(invokeFuncName: String?) = false

    fun mockFunctionDueAutoTest(invokeFuncName: String?, index: Int, isInvokeReturn: Boolean): String? = null

    fun addHeaderForUiTest(enable: Boolean) {
        uiTest = enable
        // Reading the lazy value installs the interceptor on the first call; later calls only
        // change the flag.
        uiTestInterceptor
    }

    private fun openAppOrChrome(url: String, uri: String, packageName: String) {
        ComboLog.d("open app or chrome $url , $uri")
        val uriData = Uri.parse(uri)
        val intent = Intent(Intent.ACTION_VIEW, uriData)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            // The package limits the intent to that app, so when it is missing startActivity
            // throws and the catch opens the original url instead.
            intent.setPackage(packageName)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("start activity failed", e)
            openChrome(url)
        }
    }

    private fun openChrome(url: String?) {
        // No package is set, so any app handling the view intent may open it; failures are only
        // logged.
        val uriData = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uriData)
        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.e("open chrome error", e)
        }
    }

    /**
     * Takes the part after the last "/" and before the first "?". For type 0 and 1 it must parse
     * as an int or null is returned; type 2 returns the "id" query parameter of the whole url.
     */
    private fun getUrlValue(url: String, type: Int): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        val split = url.split("/")
        val last = split[split.size - 1]
        val values = last.split("?")
        try {
            // 帖子、专题如果有非数字报错
            val intValue = if (type == 2) null else {
                // A non-numeric value throws here and ends in the empty catch, so the result is
                // null.
                values[0].toInt()
            }

            when (type) {
                0 -> {
                    if (url.contains("article/")) {
                        return values[0]
                    }
                }
                1 -> {
                    if (url.contains("topicDetail/")) {
                        return values[0]
                    }
                }
                2 -> {
                    if (url.contains("accountCenter/")) {
                        return getQuery(url, "id")
                    }
                }
            }
        } catch (_: NumberFormatException) {
        }
        return null
    }


    /**
     * getQueryParameter gives null when the parameter is missing.
     */
    private fun getQuery(url: String, name: String) = Uri.parse(url).getQueryParameter(name)


    private fun callbackPermission(back: IInvokeCallback, type: Int) {
        // The type reaches the caller as the string "0", "1" or "2".
        back.callbackSuccess("permission callback", type.toString())
    }
}
