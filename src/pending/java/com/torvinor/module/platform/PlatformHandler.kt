/*
 * Acts as one shared entry point for account-side platform flows. It turns logout, exit,
 * enter-game, pay, product-list and price-tier requests into confirm dialogs, HTTP calls through
 * OkhttpHelper and results reported through CallbackManager. Login verification is handed to
 * LoginVerifyTask or JustLoginVerifyTask on the current activity's UI thread. The host context,
 * the open dialogs, the params listener and the last login data live in fields on the single
 * instance. attachBaseContext must run first, because init, willEnterGame and setLanguage skip
 * their work while context is null.
 */
package com.torvinor.module.platform

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.Text
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule
import org.json.JSONArray
import org.json.JSONObject

/**
 * Platform业务逻辑
 *
 */
@Deprecated("逻辑迁移至com.mihoyo.combo.account.ComboLoginManager")
class PlatformHandler private constructor() {
    /**
     * Holds the exit confirm dialog while it is on screen, so a second exit call returns early
     * instead of stacking another one; each of the dialog's callbacks sets it back to null.
     */
    private var exitDialog: EnsureTwoBtnDialog? = null
    /**
     * Set to true once the user agreement has been shown, and never set back to false in this
     * class.
     */
    private var isShow = false
    var context: Context? = null
    /**
     * Holds the logout confirm dialog while it is open; it is assigned after show and cleared by
     * each of the dialog's callbacks.
     */
    internal var logoutDialog: EnsureTwoBtnDialog? = null
    internal var paramsGetListener: ParamsGetListener? = null
    /**
     * Passed unchanged, and possibly null, as the result map by justCallbackVerify; nothing in
     * this class assigns it.
     */
    var cloudLoginCallback: Map<String, Any>? = null
    var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null

    /**
     * Runs once, when the single instance is built, so the interceptor is added only one time
     * however often instance is read.
     */
    init {
        OkhttpHelper.addOkHttpClientsInterceptor(PlatformInterceptor())
    }

    val gameResType: String
        get() = SDKInfo.targetGame()


    val version: String
        get() = PlatformModule.getModuleVersion()

    /**
     * toMap builds a new map on each read, so changing the result does not change BaseInfo.
     */
    val s: Map<String, String>
        get() = BaseInfo.instance.s.toMap()


    fun attachBaseContext(base: Context) {
        context = base
    }

    /**
     * Starts the anti-indulgence manager first, even when context is null; only with a context
     * does it then read config_combo.json.
     */
    fun init() {
        // 初始化防沉迷
        AntiIndulgenceManagerV2.instance.init()
        // 按配置修改文字大小
        if (context != null) {
            val config = com.torvinor.support.base.Tools.getConfigMapJson(context!!, "config_combo.json")
            if (config.containsKey("word_size_add")) {
                // A missing or null value gives a change of 0; for example, a word_size_add entry
                // of "2" calls changeSize(ADD, 2).
                Text.changeSize(Text.Type.ADD, config["word_size_add"]?.toInt() ?: 0)
            }
            if (config.containsKey("word_size_sub")) {
                Text.changeSize(Text.Type.SUB, config["word_size_sub"]?.toInt() ?: 0)
            }
        }
    }

    fun login(mTemp: PlatformTemp?) {
        mTemp?.login()
    }

    /**
     * 进入游戏
     */
    fun enterGame() {
        //一些检验
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)) {
            // Only logs; enterGame returns normally and nothing reaches the caller when either id
            // is empty.
            ComboLog.e("region or role id is empty,please check it")
        }
    }

    fun onAppForward() {
        // Passes the stored context, which is still null if attachBaseContext was never called.
        FatigueRemindManager.resume(context)
    }

    fun onAppBackground() {
        FatigueRemindManager.pause()
    }

    /**
     * 退出登录
     */
    fun logout(mTemp: PlatformTemp?) {
        if (mTemp == null) return
        // logoutType 102 or 103 asks the user to confirm first; any other type logs out at once
        // through mTemp.
        if (mTemp.logoutType == 103 || mTemp.logoutType == 102) {
            // Returns without sending any result if a confirm dialog is already showing, so
            // repeated calls do not stack dialogs.
            if (logoutDialog != null && logoutDialog!!.isShowing) {
                return
            }
            val dialog = EnsureTwoBtnDialog(SDKConfig.instance.activity, PlatformTools.getString("combo_platform_ensure_logout"), null, null, true)
            // Cancel button closes the dialog, clears the reference and reports -105 to the logout
            // callback.
            dialog.setLeftCallback {
                dialog.dismiss()
                logoutDialog = null
                PlatformTools.analysisReport("logout_cancel")
                CallbackManager.instance.callLogoutResult(-105, "user logout cancel in combo")
            }
            // Only this button goes on to mTemp.logout after the user has been asked.
            dialog.setRightCallback {
                dialog.dismiss()
                logoutDialog = null
                PlatformTools.analysisReport("logout_confirm")
                mTemp.logout()
            }
            // Closing the dialog without a button counts as a cancel and reports the same -105 as
            // the cancel button.
            dialog.setCancelCallback {
                logoutDialog = null
                PlatformTools.analysisReport("logout_cancel")
                CallbackManager.instance.callLogoutResult(-105, "user logout cancel in combo")
            }
            dialog.show()
            PlatformTools.analysisReport("logout")
            // Stored after show, so the isShowing check above sees it on the next call.
            logoutDialog = dialog
        } else {
            mTemp.logout()
        }
    }

    /**
     * 退出游戏
     */
    fun exit(mTemp: PlatformTemp?) {
        if (mTemp == null) return
        // exitType 200 or 201 asks the user to confirm; any other type exits at once through
        // mTemp.
        if (mTemp.exitType == 200 || mTemp.exitType == 201) {
            if (exitDialog != null && exitDialog!!.isShowing) {
                return
            }
            // If getString gives back its own key, the exit is reported as cancelled with -112 and
            // no dialog is shown.
            if (PlatformTools.getString("combo_platform_ensure_exit") == "combo_platform_ensure_exit") {
                CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                return
            }
            PlatformTools.analysisReport("exit")
            val dialog = EnsureTwoBtnDialog(SDKConfig.instance.activity, PlatformTools.getString("combo_platform_ensure_exit"), null, null, true)
            // Dismisses through the stored field rather than the local dialog; both refer to the
            // same dialog once show has run.
            dialog.setLeftCallback {
                exitDialog?.let { exitDialog ->
                    exitDialog.dismiss()
                }
                PlatformTools.analysisReport("exit_cancel")
                CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                exitDialog = null
            }
            dialog.setRightCallback {
                exitDialog?.dismiss()
                exitDialog = null
                PlatformTools.analysisReport("exit_confirm")
                mTemp.exit()
            }
            // Closing without a button is reported as a cancel with -112, just like the left
            // button.
            dialog.setCancelCallback {
                PlatformTools.analysisReport("exit_cancel")
                CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                exitDialog = null
            }
            dialog.show()
            exitDialog = dialog
        } else {
            mTemp.exit()
        }
    }

    private fun runOnUiThread(callback: () -> Unit) {
        // The activity's runOnUiThread runs the block at once when called on the UI thread, and
        // otherwise queues it on that thread.
        SDKConfig.instance.activity.runOnUiThread(RunOnUiThreadRunnable(callback))
    }

    /**
     * Builds the request from the app id, channel id and client type in SDKInfo, sends a GET to
     * the CDN getConfig path, and leaves the reply to SetEnvCallback.
     */
    fun setEnv(env: String?) {
        val paramsMap = com.torvinor.support.base.Tools.getSortMap(String::class.java)
        paramsMap["app_id"] = SDKInfo.envInfo.appId.toString()
        paramsMap["channel_id"] = SDKInfo.channelId.toString()
        paramsMap["client_type"] = SDKInfo.clientType.toString()
        OkhttpHelper.get(H.cdnBase + "combo/granter/api/getConfig",
                paramsMap, PlatformTools.getPlatformHeader(), SetEnvCallback())
    }

    @Deprecated("请勿使用")
    fun loginVerify(jsonObj: JSONObject) {
        loginVerify(null, jsonObj)
    }

    fun loginVerify(mTemp: PlatformTemp? = null, jsonObj: JSONObject) {
        loginVerify(mTemp, jsonObj, null)
    }

    fun loginVerify(jsonObject: JSONObject, result: LoginListener? = null) {
        loginVerify(null as PlatformTemp?, jsonObject, result, null)
    }

    fun loginVerify(mTemp: PlatformTemp?, jsonObject: JSONObject, result: LoginListener? = null) {
        loginVerify(mTemp, jsonObject, result, null)
    }

    fun loginVerify(jsonObject: JSONObject, result: LoginListener? = null, paramsListener: ParamsGetListener? = null) {
        loginVerify(null as PlatformTemp?, jsonObject, result, paramsListener)
    }

    fun loginVerify(mTemp: PlatformTemp?, jsonObject: JSONObject, result: LoginListener? = null, paramsListener: ParamsGetListener? = null) {
        // Every loginVerify overload above ends here, supplying the default login callback from
        // CallbackManager. The chain exists so that callers can leave out any trailing argument.
        loginVerify(mTemp, jsonObject, result, paramsListener, CallbackManager.instance.loginCallback)
    }

    fun loginVerify(mTemp: PlatformTemp?, jsonObject: JSONObject, result: LoginListener? = null, paramsListener: ParamsGetListener? = null, callback: IAccountModule.ILoginCallback?) {
        // Going through runOnUiThread means the task always starts on the UI thread, even when
        // loginVerify is called from a network callback.
        runOnUiThread {
            LoginVerifyTask(this, jsonObject, paramsListener, callback).run()
        }
    }

    /**
     * Asks the UA module, if one is present, to show the agreement for signedParams encoded as
     * JSON. With no UA module, nothing happens and no login result is sent. Accept and skip both
     * finish the login with code 0 and the map built from the entity; refuse reports -102.
     */
    private fun showUserAgreement(signedParams: Map<String, String>, entity: PlatformApiServer.LoginVerifyEntity, listener: ParamsGetListener?, verifyListener: LoginVerifyWithParamsListener?, loginListener: LoginListener?) {
        val uaModule = ComboInternal.uaInternal()
        uaModule?.let {
            it.showWithToken(GsonUtils.toString(signedParams), object : IUAModule.IUACallback {
                override fun onShown() {
                    // Hides the progress view once the agreement is visible, so the agreement is
                    // not covered by the spinner.
                    isShow = true
                    PlatformTools.analysisReport("agreement_show")
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }

                override fun onSkip(scopeGroup: String) {
                    if (isShow) {
                        PlatformTools.analysisReport("agreement_agree")
                    }
                    PlatformTools.analysisReport("agreement_agree")
                    // listener may be null, in which case toMap receives null extra params; the
                    // same map is sent to the login callback and to ComboDataReportUtils.
                    val map = entity.toMap(listener?.addParams())
                    CallbackManager.instance.callLoginResult(0, "login success!!", map)
                    loginListener?.onSuccess()
                    ComboDataReportUtils.setAccount(map)
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }

                override fun onAccept() {
                    if (isShow) {
                        PlatformTools.analysisReport("agreement_agree")
                    }
                    PlatformTools.analysisReport("agreement_agree")
                    val map = entity.toMap(listener?.addParams())
                    CallbackManager.instance.callLoginResult(0, "login success!!", map)
                    loginListener?.onSuccess()
                    ComboDataReportUtils.setAccount(map)
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }

                override fun onRefuse() {
                    PlatformTools.analysisReport("agreement_refuse")
                    CallbackManager.instance.callLoginResult(-102, "login cancel!")
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    // Refusal reports -102 on every channel; only channel 1 also calls logout on
                    // PlatformModule.mTemp, when one is set.
                    if (SDKInfo.channelId != 1) {
                        return
                    }
                    PlatformModule.mTemp?.let {
                        it.logout()
                    }
                }
            })
        }
    }

    fun justCallbackVerify() {
        // Sends whatever cloudLoginCallback holds at the time of the call, including null.
        CallbackManager.instance.callLoginResult(0, "login success!!", cloudLoginCallback)
    }

    fun justLoginVerify(jsonObject: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        // Like loginVerify, but runs JustLoginVerifyTask on the UI thread, giving it only the JSON
        // and the params listener.
        runOnUiThread { JustLoginVerifyTask(this, jsonObject, paramsGetListener).run() }
    }

    /**
     * Moves server and role fields from extra into SDKData's gameData and copies every other key
     * into extData. It works on a mutable copy, so the caller's map keeps its keys. For example,
     * {server_id: 1001, role_id: 7, vip: true} sets serverId to "1001", roleId to "7" and extData
     * vip to "true". A null extra changes nothing.
     */
    fun map2extData(extra: Map<String, Any?>?) {
        if (extra == null) {
            return
        }
        val map: MutableMap<String, Any?> = extra.toMutableMap()
        val gameData = SDKData.instance.gameData
        if (map.containsKey("server_id")) {
            // toString on a null value gives "null", so a key that is present but null sets the
            // field to that text.
            gameData.serverId = map["server_id"].toString()
            map.remove("server_id")
        }
        if (map.containsKey("server_name")) {
            gameData.serverName = map["server_name"].toString()
            map.remove("server_name")
        }
        if (map.containsKey("role_id")) {
            gameData.roleId = map["role_id"].toString()
            map.remove("role_id")
        }
        if (map.containsKey("role_name")) {
            gameData.roleName = map["role_name"].toString()
            map.remove("role_name")
        }
        if (map.containsKey("role_level")) {
            gameData.roleLevel = map["role_level"].toString()
            map.remove("role_level")
        }
        for (entry in map.entries) {
            // Each value left after removing the five role keys is copied as its text; a number
            // or boolean as written, and a null value as "null".
            gameData.extData[entry.key] = entry.value.toString()
        }
        val info = SDKInfo.callerInfo
        // Read from the original map, so account_id is never removed above and is also copied into
        // extData; a missing or null value sets the account id to an empty string.
        info.accountId = extra["account_id"]?.toString() ?: ""
    }

    // regionenterGame预调用
    fun willEnterGame(mTemp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        // With a null paramsMap, the method returns before any request and no willEnterGame result
        // is sent.
        if (paramsMap == null) {
            return
        }
        if (context == null) {
            ComboLog.e("willEnterGame failed because context is null!")
            return
        }
        // When userData is null, open_id and combo_token are sent as null.
        val request: MutableMap<String, Any?> = HashMap()
        request["app_id"] = SDKInfo.envInfo.appId
        request["channel_id"] = SDKInfo.channelId
        request["open_id"] = SDKData.instance.userData?.openId
        request["combo_token"] = SDKData.instance.userData?.token
        val role: MutableMap<String, Any?> = HashMap()
        role["region"] = SDKData.instance.gameData.serverId
        role["uid"] = SDKData.instance.gameData.roleId
        request["role"] = role
        // Posts through a client whose timeout has been reset to 5, and branches on the reply:
        // only a -108 failure blocks entry, with -117.
        OkhttpHelper.post(OkhttpHelper.resetSpecialOkHttpClientTimeout(5), H.base
                + "combo/granter/login/beforeVerify", request,
                PlatformTools.getPlatformHeader(),
                object : SimpleCallback<PlatformApiServer.BeforeVerifyEntity>() {
                    override fun onUiFailure(code: Int, msg: String?) {
                        if (code == -108) {
                            CallbackManager.instance.callWillEnterGameResult(-117, msg.orEmpty())
                        } else {
                            // Any failure other than -108 still reports 0 and lets the game enter
                            // through onEnterGame.
                            CallbackManager.instance.callWillEnterGameResult(0, "")
                            mTemp?.onEnterGame(SDKData.instance.gameData)
                        }
                    }

                    override fun onUiSuccess(entity: PlatformApiServer.BeforeVerifyEntity?) {
                        if (entity == null) {
                            // A null body ends the call with no willEnterGame result sent.
                            return
                        }
                        // The real-name check comes before the guardian check. Each reports its
                        // code, looks up the method name registered for that step, and invokes it
                        // on mTemp by reflection with the original params; getFuncName must return
                        // a name, or the !! throws.
                        if (entity.isRealname) {
                            val message = PlatformTools.getString("oversea_realname")
                            CallbackManager.instance.callWillEnterGameResult(-118, message)
                            val method = FrameworkHandler.instance.getFuncName("login_realName")!!
                            ClassUtils.invoke(mTemp, method, paramsMap)
                            return
                        } else if (entity.isGuardian) {
                            val message = PlatformTools.getString("oversea_guardian")
                            CallbackManager.instance.callWillEnterGameResult(-119, message)
                            val method = FrameworkHandler.instance.getFuncName("login_guardian")!!
                            ClassUtils.invoke(mTemp, method, paramsMap)
                            return
                        } else {
                            // Stores the heartbeat flag before reporting success, and starts the
                            // anti-indulgence loop through ping only when the flag is set.
                            SDKData.instance.userData?.heartBeat = entity.isHeartbeat
                            if (entity.isHeartbeat) {
                                ping()
                            }
                            CallbackManager.instance.callWillEnterGameResult(0, "willEnterGame success")
                            mTemp?.onEnterGame(SDKData.instance.gameData)
                        }
                    }
                }, false)
    }
    // regionend

    // regionpay接口
    fun pay(mTemp: PlatformTemp?, payObj: Map<String, Any?>?) {
        // A null payObj, or no logged-in user, returns without any pay result being sent.
        if (payObj == null) {
            return
        }
        if (SDKData.instance.userData == null) {
            ComboLog.e("未登录")
            return
        }
        // A missing or non-numeric amount gives null; a decimal one such as "6.0" is cut to a
        // whole number.
        val amount: Int? = getParams(payObj, "amount").toDoubleOrNull()?.toInt()
        // Every field is read as text through getParams, so an absent or null value becomes ""
        // rather than null.
        val productId = getParams(payObj, "product_id")
        val productName = getParams(payObj, "product_name")
        val productDesc = getParams(payObj, "product_desc")
        val gameOrderId = getParams(payObj, "order_id")
        val currency = getParams(payObj, "currency")
        val notifyUrl = getParams(payObj, "notify_url")
        val priceTier = getParams(payObj, "price_tier")
        val expend = getParams(payObj, "expend") // 仅透传
        // PayCallback receives the product and currency data here. createOrderId later supplies
        // the order id, amount, price tier and notify URL.
        createOrderId(amount, productId, currency, productName, productDesc, gameOrderId, notifyUrl,
                priceTier, expend, mTemp?.createOrderSpecialInfo, PayCallback(
                mTemp, productId, productName, productDesc, expend, currency
        )
        )
    }
    // regionend

    /**
     * 修改语言
     */
    @Deprecated("这里逻辑看起来无用，先不管了")
    fun setLanguage(mTemp: PlatformTemp?, map: Map<String, Any?>?) {
        if (map == null) {
            ComboLog.e("set language but the param is null!")
            return
        }
        if (context == null) {
            ComboLog.e("parse language failed because context is null!")
            return
        }
        // default_key is passed as its text, so a missing key sends "null"; the outcome goes to
        // SetLanguageCallback along with mTemp and the map.
        BaseInfo.instance.setLanguage(map["default_key"].toString(), SDKInfo.envInfo.appId, false, SetLanguageCallback(mTemp, map))
    }

    fun getString(key: String): String {
        return BaseInfo.instance.getString(key)
    }

    /**
     * 拿前置支付配置表
     */
    fun getPriceTier(currency: String?) {
        // Uses the given currency when oversea or when it is non-empty; otherwise uses CNY. For
        // example, a domestic call with "" sends CNY, while an oversea call with null sends null.
        val payObj = hashMapOf("currency" to if (H.isOversea || currency != null && currency.isNotEmpty()) currency else "CNY")
        MDKTracker.tracePay(0, 1)
        OkhttpHelper.post(H.base + "mdk/shopwindow/shopwindow/listPriceTier", payObj, PlatformTools.getPlatformHeader(), PriceTierCallback(), false)
    }

    // 获取商品列表
    fun getProductList(mTemp: PlatformTemp?, paramMap: Map<String, Any?>?) {
        // A null paramMap reports -118 under login_get_product_list and makes no request.
        if (paramMap == null) {
            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | params are empty")
            return
        }
        if (H.isOversea) {
            // Oversea delegates the whole lookup to mTemp; the domestic path below asks the
            // price-tier endpoint itself.
            mTemp?.getProductList(paramMap)
        } else {
            try {
                // The casts throw if currency is not a String or data is not a JSONArray; the
                // catch below turns that into a -118 result.
                var currency = paramMap["currency"] as String?
                val productArray = paramMap["data"] as JSONArray?
                if (TextUtils.isEmpty(currency)) {
                    // An empty or null currency falls back to CNY, the same default as
                    // getPriceTier.
                    currency = "CNY"
                }
                if (productArray == null || productArray.length() == 0) {
                    CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param data is empty")
                    return
                }
                val paramsMap = hashMapOf("currency" to currency)
                MDKTracker.tracePay(0, 1)
                // The product array and the resolved currency go to ProductListCallback together
                // with the price-tier reply.
                OkhttpHelper.post(H.base + "mdk/shopwindow/shopwindow/listPriceTier", paramsMap, PlatformTools.getPlatformHeader(), ProductListCallback(productArray!!, currency), false)
            } catch (e: Exception) {
                // 如果找不到productId_list字段，返回给上游
                CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param productId_list does not exists")
                MDKTracker.tracePay(0, 3)
                ComboLog.w("getProductList failed | param productId_list does not exists", e)
            }
        }
    }

    private fun createOrderId(amount: Int?, productId: String?, currency: String?, productName: String?, productDesc: String?,
                              gameOrderId: String?, notifyUrl: String?, priceTier: String?, expend: String?, specialInfo: Map<String, Any?>?,
                              callback: (String?, Int?, String?, String?) -> Unit) {
        // Channel 1 creates no server order and hands the game's own order id, amount, price tier
        // and notify URL straight to callback. Any other channel posts createOrder and lets
        // CreateOrderCallback call the same callback.
        if (SDKInfo.channelId == 1) {
            ComboLog.i("mdk does not create order in combo sdk!")
            callback.invoke(gameOrderId, amount, priceTier, notifyUrl)
            return
        } else {
            // openId.toString() turns a missing user into the text "null" rather than a null
            // value.
            val who = hashMapOf("channel_id" to SDKInfo.channelId, "account" to SDKData.instance.userData?.openId.toString(), "token" to SDKData.instance.userData?.token)
            val orderInfo = mapOf(
                    "app_id" to SDKInfo.envInfo.appId,
                    "channel_id" to SDKInfo.channelId,
                    "account" to SDKData.instance.userData?.openId.toString(),
                    "country" to SDKInfo.countryCode(),
                    "currency" to currency,
                    "amount" to amount,
                    "region" to SDKData.instance.gameData.serverId,
                    "uid" to SDKData.instance.gameData.roleId,
                    "goods_num" to 1,
                    "goods_id" to productId,
                    "goods_title" to productName,
                    "goods_extra" to productDesc,
                    "client_type" to SDKInfo.clientType,
                    "device" to SDKInfo.deviceId(),
                    "note" to expend,
                    "delivery_url" to notifyUrl,
                    "price_tier" to priceTier
            )
            val param: HashMap<String, Any?> = hashMapOf(
                    "who" to who,
                    "order" to orderInfo
            )
            // special_info is added as a JSON string, and only when specialInfo is not null.
            specialInfo?.let {
                param["special_info"] = GsonUtils.toString(it)
            }
            // The signature covers only orderInfo with the app key; who, special_info and sign
            // itself lie outside it, so any change to orderInfo's keys or values changes what is
            // signed.
            val sign = com.landaRen.support.utils.Tools.sign(orderInfo, SDKInfo.envInfo.appKey)
            param["sign"] = sign
            // The progress view is shown before the post, on the current SDK activity.
            ProgressViewUtils.show(SDKConfig.instance.activity)
            OkhttpHelper.post(H.base + "combo/cashier/cashier/createOrder", param, PlatformTools.getPlatformHeader(), CreateOrderCallback(callback = callback), false)
        }
    }

    private fun showSplash() {
        // Without sdk_splash.png in assets, it logs and adds no view.
        if (!com.landaRen.support.utils.Tools.isAssetsExits(SDKConfig.instance.activity!!, "sdk_splash.png")) {
            ComboLog.i("There is no splash image!")
            return
        }
        val window = (SDKConfig.instance.activity!!.window)
        val contentView = window.decorView
        val splash = ImageView(SDKConfig.instance.activity)
        splash.scaleType = ImageView.ScaleType.FIT_XY
        // -1 is MATCH_PARENT in both directions, so together with FIT_XY the image stretches over
        // the whole window.
        val params = FrameLayout.LayoutParams(
                -1, -1
        )
        splash.layoutParams = params
        splash.setImageDrawable(DrawableUtils.getDrawable(context, "sdk_splash.png"))
        (contentView as ViewGroup).addView(splash)
        // SplashDelayTask receives the decor view and the image, and runs 2000 ms later on the
        // main looper.
        Handler(Looper.getMainLooper()).postDelayed(SplashDelayTask(contentView, splash), 2000)
    }

    fun ping() {
        AntiIndulgenceManagerV2.instance.start()
    }

    /**
     * Returns "" for a null map, an absent key or a null value, and the value's text otherwise;
     * for example, an amount of 6 gives "6" and 6.5 gives "6.5".
     */
    private fun getParams(paramsMap: Map<String, Any?>?, key: String): String {
        if(paramsMap == null)
            return ""
        if (!paramsMap.containsKey(key)) {
            return ""
        } else {
            if (paramsMap[key] == null) {
                return ""
            }
            return paramsMap[key].toString()
        }
    }

    /**
     * Kotlin creates an object on first access, so every read of instance returns this one
     * PlatformHandler.
     */
    object PlatformHolder {
        val holder = PlatformHandler()
    }

    companion object {
        const val LANGUAGE_S = "language_s"

        val instance: PlatformHandler = PlatformHolder.holder
    }

    interface LoginVerifyWithParamsListener {
        fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity?)
        fun onFailed(code: Int, msg: String?)
    }

    interface LoginListener {
        fun onSuccess()
    }

    /**
     * addParams may return null; its JSON is passed to entity.toMap when the login finishes after
     * the agreement.
     */
    interface ParamsGetListener {
        fun addParams(): JSONObject?
    }
}
