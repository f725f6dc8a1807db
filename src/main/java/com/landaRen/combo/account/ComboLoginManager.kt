/*
 * Singleton that connects the game to the combo backend for login verification, order creation,
 * the pre-entry check, config, price tiers and red points, and passes game lifecycle events on to
 * SDK modules. Most operations build a parameter map from SDKInfo and the shared SDKData user and
 * game data, post it through OkhttpHelper, and relay the result through one of the nested callback
 * interfaces. Login must succeed first, because loginVerify stores the user data that
 * createOrderId and startWillEnterGame later read for account, token and role fields.
 * enterGameSuccess fills the shared game data from the game's JSON before other modules are told,
 * and logoutSuccess clears both user and game data.
 */
package com.landaren.combo.account

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer.LoginVerifyEntity
import com.torvinor.module.platform.PlatformApiServer.RedPointListEntity
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.support.ToastUtils
import org.json.JSONArray
import org.json.JSONObject

object ComboLoginManager {

    private lateinit var accountModule: IChannelModule
    /**
     * Bound to the main looper, so anything runOnUiThread posts here runs on the UI thread
     * whatever thread queued it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var comboLogoutCallback: IComboLogoutCallback? = null

    // 登录成功缓存
    private var loginVerifyEntity: LoginVerifyEntity? = null

    fun getLoginVerifyEntity(): LoginVerifyEntity? {
        return loginVerifyEntity
    }

    fun setAccountModuleImpl(accountModule: IChannelModule) {
        this.accountModule = accountModule
    }

    fun setComboLogoutCallback(logoutCallback: IComboLogoutCallback) {
        this.comboLogoutCallback = logoutCallback
    }

    fun init() {
    }

    /**
     * 登录开始，在主线程中执行登录验证
     */
    fun comboLoginVerify(extensionParams: JSONObject, result: IComboLoginCallback) {
        // The whole verify call, including building and signing params, is posted rather than run
        // inline, so it starts on the main thread even when the caller is on another thread.
        runOnUiThread {
            loginVerify(extensionParams, object : IComboLoginVerifyCallback {
                override fun onSuccess(verifyEntity: LoginVerifyEntity?) {
                    loginVerifyEntity = verifyEntity
                    result.onSuccess(verifyEntity)
                }

                override fun onFailed(code: Int, message: String?) {
                    result.onFailed(code, message)
                }
            })
        }
    }

    /**
     * 登录验证流程
     * combo 服务器验证，成功后写入 userData 并回调 callback.onSuccess，失败回调 callback.onFailed
     */
    fun loginVerify(extensionParams: JSONObject, callback: IComboLoginVerifyCallback) {
        // The sign covers app_id, channel_id, device and data only; it is put into the map after
        // being computed, so it is never part of its own input.
        val params = hashMapOf<String, Any>()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId
        params["device"] = SDKInfo.deviceId()
        params["data"] = extensionParams.toString()
        val sign = Tools.signNew(params, SDKInfo.envInfo.appKey)
        params["sign"] = sign
        //服务器验证
        OkhttpHelper.post(
            H.base + "combo/granter/login/v2/login",
            params,
            H.header,
            object : SimpleCallback<LoginVerifyEntity>() {
                override fun onUiSuccess(loginVerifyEntity: LoginVerifyEntity?) {
                    // A null body is turned into failure code -999, so callers never get a success
                    // without an entity.
                    if (loginVerifyEntity == null) {
                        callback.onFailed(-999, "verify error, callback entity is null!")
                        return
                    }
                    // 解析数据, 首先获得外发的userData信息
                    val userData = loginVerifyEntity.toUserData()

                    // 将信息写入userData
                    extensionParams.opt("guest")?.let {
                        userData.guest = it as Boolean
                    }
                    extensionParams.opt("token")?.let {
                        userData.channelToken = it as String
                    }
                    extensionParams.opt("is_new_register")?.let {
                        userData.newAccount = it as Boolean
                    }

                    //完成登录数据的设置，之后可以通过getUserData获取
                    SDKData.instance.userData = userData
                    FatigueRemindManager.init(loginVerifyEntity.fatigueRemind)

                    callback.onSuccess(loginVerifyEntity)
                }

                override fun onUiFailure(code: Int, msg: String) {
                    // Transport or server failures are shown as a toast before the callback; the
                    // null-entity path above shows none.
                    ToastUtils.show(msg)
                    callback.onFailed(code, msg)
                }
            },
            false,
        )
    }

    private fun loginSuccess() {
    }

    /**
     * 完成创建订单的操作
     * 如果是MDK渠道，直接回调游戏传入的订单号。
     * 如果是MDK渠道之外的，则向服务器创建订单。
     */
    fun createOrderId(amount: Int?, productId: String?, currency: String?, productName: String?, productDesc: String?, gameOrderId: String?, notifyUrl: String?, priceTier: String?, expend: String?, special: Map<String, Any>?, createOrderIdCallback: ICreateOrderIdCallback) {
        // Channel 1, which the log calls mdk, skips the server: the game's own order id, amount,
        // price tier and notify URL are handed back in the realOrderId, realAmount, foreignSerial
        // and encodeOrder slots.
        if (SDKInfo.channelId == 1) {
            ComboLog.i("mdk does not create order in combo sdk!")
            createOrderIdCallback.onSuccess(gameOrderId, amount, priceTier, notifyUrl)
            return
        }
        //构建订单流程
        val map: MutableMap<String, Any?> = HashMap()
        map["channel_id"] = SDKInfo.channelId
        // With no logged-in user, toString on the null openId yields the text "null", so account
        // is sent as that string while token is null.
        map["account"] = SDKData.instance.userData?.openId.toString()
        map["token"] = SDKData.instance.userData?.token
        val order: MutableMap<String, Any?> = HashMap()
        order["app_id"] = SDKInfo.envInfo.appId
        order["channel_id"] = SDKInfo.channelId
        order["account"] = SDKData.instance.userData?.openId.toString()
        order["country"] = SDKInfo.countryCode()
        order["currency"] = currency
        order["amount"] = amount
        // Region and uid come from the game data that resolveUserData fills, so they reflect the
        // last role reported through enterGameSuccess.
        order["region"] = SDKData.instance.gameData.serverId
        order["uid"] = SDKData.instance.gameData.roleId
        order["goods_num"] = 1
        order["goods_id"] = productId
        order["goods_title"] = productName
        order["goods_extra"] = productDesc
        order["client_type"] = SDKInfo.clientType
        order["device"] = SDKInfo.deviceId()
        order["note"] = expend
        order["delivery_url"] = notifyUrl
        order["price_tier"] = priceTier

        val payData: MutableMap<String, Any?> = HashMap()
        payData["who"] = map //用户信息
        payData["order"] = order //订单信息

        if (special != null) {
            payData["special_info"] = GsonUtils.toString(special) //特殊订单相关信息，JSON字符串，没有可以不传
        }

        // Only the order map goes to the signer; who and special_info are not part of the
        // signature.
        val sign = Tools.sign(order, SDKInfo.envInfo.appKey)
        payData["sign"] = sign
        // Shown before the request and dismissed in both callbacks, so every response path ends
        // the progress view.
        ProgressViewUtils.show(SDKConfig.instance.activity)
        MDKTracker.tracePay(0, 11)

        OkhttpHelper.post(
            H.base + "combo/cashier/cashier/createOrder",
            payData,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<CreateOrderIdResultData>() {
                override fun onUiSuccess(orderIdResultData: CreateOrderIdResultData) {
                    ProgressViewUtils.dismiss()
                    ComboLog.i("mdk order is created actual. order is $orderIdResultData")
                    orderIdResultData.let {
                        createOrderIdCallback.onSuccess(it.real_order_id, it.real_amount, it.foreign_serial, it.encode_order)
                    }
                }

                override fun onUiFailure(code: Int, msg: String) {
                    ProgressViewUtils.dismiss()
                    ToastUtils.show("$code:$msg")
                    // -999 is reported to tracking as a parameter error, and any other code as an
                    // order-creation failure.
                    val exCode = if (code == -999) {
                        TrackCode.PARAMS_ERROR
                    } else {
                        TrackCode.PAY_CREATE_ORDERID_FAILED
                    }
                    MDKTracker.tracePay(code, exCode)
                    ComboLog.e("mdk order create failed!,code = $code,msg=$msg")
                    // OkhttpHelper.DATA_ERROR becomes Error.SERVER_ERROR for the caller, and other
                    // codes pass through unchanged; the message always keeps the original code,
                    // e.g. "500:busy".
                    createOrderIdCallback.onFailure(
                        if (code == OkhttpHelper.DATA_ERROR) {
                            Error.SERVER_ERROR
                        } else {
                            code
                        },
                        "$code:$msg",
                    )
                }
            },
            false,
        )
    }

    // Mark: 开始进入游戏
    fun startWillEnterGame(willEnterGameCallback: IWillEnterGameCallback) {
        // Identity comes from the logged-in user and role from game data, so this belongs after
        // loginVerify and resolveUserData; with no user, open_id and combo_token are null.
        val params: MutableMap<String, Any?> = HashMap()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId
        params["open_id"] = SDKData.instance.userData?.openId
        params["combo_token"] = SDKData.instance.userData?.token
        val role: MutableMap<String, Any?> = HashMap()
        role["region"] = SDKData.instance.gameData.serverId
        role["uid"] = SDKData.instance.gameData.roleId
        params["role"] = role

        // 进入游戏前向服务器校验，请求超时为 5 秒
        OkhttpHelper.post(
            OkhttpHelper.resetSpecialOkHttpClientTimeout(5),
            H.base + "combo/granter/login/beforeVerify",
            params,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<Any>() {
                override fun onUiSuccess(entity: Any?) {
                    willEnterGameCallback.onSuccess()
                }

                // Failure, including the short timeout, is only logged and still reports
                // onSuccess, so this check never blocks entering the game.
                override fun onUiFailure(code: Int, msg: String) {
                    ComboLog.e("before verify failed! code: $code msg: $msg")
                    willEnterGameCallback.onSuccess()
                }
            },
            false,
        )
    }

    /**
     * 游戏初始化成功
     */
    fun gameInitSuccess() {
        BaseInfo.instance.gameInit()
        FrameworkTracker.log(FrameworkTracker.COMBO_INIT)
        // Modules are told only after BaseInfo.gameInit and the init trace have run, and only
        // those implementing IGameLifecycle; the rest are skipped.
        for (combModule in ModulesManager.comboModules()) {
            if (combModule is IGameLifecycle) {
                combModule.onGameInit()
            }
        }
    }

    /**
     * 同步游戏数据
     * [IGameLifecycle].onGameEnter(roleId, serverId)通知其他SDK模块
     * @param params 游戏角色数据(JSON字符串)
     */
    fun enterGameSuccess(params: String?) {
        // 解析游戏传入的角色数据
        ComboLoginManager.resolveUserData(params)
        // 红点相关
        getRedPoint(SDKData.instance.gameData)

        // 通知各模块进入游戏
        for (combModule in ModulesManager.comboModules()) {
            // The role and server ids are read after resolveUserData ran above, so modules get the
            // values just parsed; when params was null they get whatever the game data already
            // held.
            if (combModule is IGameLifecycle) {
                combModule.onGameEnter(SDKData.instance.gameData.roleId, SDKData.instance.gameData.serverId)
            }
        }
    }

    /**
     * [IGameLifecycle].onGameExit()通知其他SDK模块
     */
    fun exitGameSuccess() {
        // Every registered IGameLifecycle module is told, but unlike logoutSuccess no shared data
        // is cleared here.
        for (sdkModule in ModulesManager.comboModules()) {
            if (sdkModule is IGameLifecycle) {
                sdkModule.onGameExit()
            }
        }
    }

    /**
     * 登出完成, 清除用户缓存信息
     */
    fun logoutSuccess() {
        // The external logout callback runs first, while user and game data still exist, and both
        // are cleared only at the end.
        comboLogoutCallback?.onLogout()
        ComboInternal.uaInternal()?.hide()
        ComboInternal.noticeInternal()?.logout()
        SDKData.instance.userData = null
        SDKData.instance.gameData.clear()
    }

    /**
     * 在设置环境之后从cdn拉取一次config
     */
    fun loadConfigWhenSetEnvironment() {
        // Sent as a GET to the CDN base rather than H.base, so every value is converted to a
        // string.
        val params: MutableMap<String, String> = com.torvinor.support.base.Tools.getSortMap(String::class.java)
        params["app_id"] = SDKInfo.envInfo.appId.toString()
        params["channel_id"] = SDKInfo.channelId.toString()
        params["client_type"] = SDKInfo.clientType.toString()

        OkhttpHelper.get(H.cdnBase + "combo/granter/api/getConfig", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<Any>() {
            override fun onUiSuccess(entity: Any?) {
                ComboLog.i("load config success")
                // Becomes true only when the body is a map whose qr_enabled is the Boolean true; a
                // missing key, a non-map body or the string "true" give false, and on failure the
                // previous value is kept.
                SDKData.instance.initData.qrEnabled = (entity as? Map<*, *>)?.get("qr_enabled") == true
            }

            override fun onUiFailure(code: Int, msg: String) {
                ComboLog.e("load config failed! code: $code msg: $msg")
            }
        })
    }

    // mark: 梯度定价
    fun fetchPriceTier(currency: String?, callback: IFetchPriceTierCallback) {
        var currency = currency
        // Only domestic builds default an empty currency, e.g. not oversea and "" gives "CNY",
        // while oversea with null sends null as given.
        if (!H.isOversea() && android.text.TextUtils.isEmpty(currency)) {
            currency = "CNY"
        }

        MDKTracker.tracePay(0, 1)

        val params: MutableMap<String, Any?> = HashMap()
        params["currency"] = currency

        OkhttpHelper.post(H.base + "mdk/shopwindow/shopwindow/listPriceTier", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<Any>() {
            override fun onUiSuccess(entity: Any?) {
                // The parsed body is passed on untyped; failures are wrapped in a RuntimeException
                // that carries only the message.
                callback.onSuccess(entity)
            }

            override fun onUiFailure(code: Int, msg: String) {
                callback.onFailed(code, RuntimeException(msg))
            }
        }, false)
    }

    fun fetchProductList(currency: String?, data: String?, callback: IFetchProductListCallback) {
        try {
            // Data that does not parse as a JSON array throws here and ends in the catch below
            // with PAY_GET_PRODUCT_LIST_FAILED.
            val array = JSONArray(data)
            // Unlike fetchPriceTier, the CNY default applies in every region: both null and ""
            // become "CNY".
            var defaultCurrency = currency ?: ""
            if (android.text.TextUtils.isEmpty(currency)) {
                defaultCurrency = "CNY"
            }

            // 检查传入参数
            if (array.length() == 0) {
                callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: param data is empty"))
                return
            }

            MDKTracker.tracePay(0, 1)

            // The product array is only checked and logged; the request carries just the currency
            // and hits the same price-tier endpoint as fetchPriceTier.
            val params = hashMapOf<String, Any>()
            params["currency"] = defaultCurrency
            OkhttpHelper.post(H.base + "mdk/shopwindow/shopwindow/listPriceTier", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<Any>() {
                override fun onUiSuccess(entity: Any?) {
                    // A non-null body is wrapped as a one-element list and null as an empty list,
                    // e.g. a map body becomes [map].
                    callback.onSuccess(if (entity == null) emptyList<Any>() else listOf(entity))
                }

                override fun onUiFailure(code: Int, msg: String) {
                    ComboLog.e("getProductList failed! currency: $defaultCurrency, products: $array, code: $code msg: $msg")
                    callback.onFailed(code, RuntimeException(msg))
                }
            }, false)
        } catch (e: Exception) {
            // Any exception in the try block, not only a parse error, ends here with the same code
            // and message.
            callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: param productId_list does not exists"))
            MDKTracker.tracePay(0, 3)
            ComboLog.w("getProductList failed: param productId_list does not exists", e)
        }
    }

    /**
     * 拉取红点列表，并通过 info_red_point 通知
     */
    private fun getRedPoint(gameData: GameData) {
        val data = hashMapOf<String, Any?>()
        data["game_biz"] = SDKInfo.gameBiz()
        data["player_level"] = gameData.roleLevel.toIntSafely()
        data["region"] = gameData.serverId
        // Level and uid go through toIntSafely while region is sent as the stored string.
        data["uid"] = gameData.roleId.toIntSafely()

        OkhttpHelper.post(
            H.base + "combo/red_dot/list",
            data,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<RedPointListEntity>() {
                override fun onUiFailure(code: Int, msg: String) {
                    ComboLog.e("get redpoint list failed! code: $code msg: $msg")
                }

                override fun onUiSuccess(entity: RedPointListEntity) {
                    // The whole entity is turned back into JSON and broadcast under
                    // info_red_point; on failure nothing is broadcast, only logged.
                    InvokeNotify.notify("info_red_point", GsonUtils.toString(entity))
                }
            },
            false,
        )
    }

    /**
     * 解析外发的userData
     * @param params 用户数据
     */
    fun resolveUserData(params: String?) {
        //拆解数据
        if (params == null) {
            return
        }
        // Malformed text makes JSONObject throw, and nothing here catches it, so the exception
        // reaches the caller before any field is written.
        val jsonObject = JSONObject(params)
        val parsedMap = jsonToMap(jsonObject)
        val gameData = SDKData.instance.gameData

        // Each known key is copied into its GameData field and removed, so it does not also land
        // in extData; e.g. {"server_id":"s1","role_level":10,"vip":"3"} gives serverId "s1",
        // roleLevel "10" and extData vip "3".
        parsedMap["server_id"]?.let {
            gameData.serverId = it.toString()
            parsedMap.remove("server_id")
        }
        parsedMap["server_name"]?.let {
            gameData.serverName = it.toString()
            parsedMap.remove("server_name")
        }
        parsedMap["role_id"]?.let {
            gameData.roleId = it.toString()
            parsedMap.remove("role_id")
        }
        parsedMap["role_name"]?.let {
            gameData.roleName = it.toString()
            parsedMap.remove("role_name")
        }
        parsedMap["role_level"]?.let {
            gameData.roleLevel = it.toString()
            parsedMap.remove("role_level")
        }
        // 其余字段写入 extData
        for ((key, value) in parsedMap) {
            // The cast holds because jsonToMap stores every value as a string.
            gameData.extData[key] = value as String
        }

        // 解析account id
        SDKInfo.callerInfo.accountId = (parsedMap["account_id"] as String?) ?: ""
    }

    private fun jsonToMap(json: JSONObject): HashMap<String, Any> {
        val result = HashMap<String, Any>()
        val it = json.keys()
        while (it.hasNext()) {
            val key = it.next()
            // getString turns numbers and booleans into their text form, so every value here is a
            // String even though the map is typed to Any.
            result[key] = json.getString(key)
        }
        return result
    }

    private fun runOnUiThread(callback: () -> Unit) {
        mainHandler.post(callback)
    }

    //region 接口回调
    // 登录模块, 登录回调
    interface IComboLoginVerifyCallback {
        fun onSuccess(verifyEntity: LoginVerifyEntity?)
        fun onFailed(code: Int, message: String?)
    }

    interface IComboLoginCallback : IComboLoginVerifyCallback {
        fun onCanceled()
    }

    // 登出回调
    interface IComboLogoutCallback {
        fun onLogout()
    }

    // 创建订单ID回调
    interface ICreateOrderIdCallback {
        fun onSuccess(realOrderId: String?, realAmount: Int?, foreignSerial: String?, encodeOrder: String?)
        fun onFailure(code: Int, message: String)
    }

    // 开始进入游戏回调
    interface IWillEnterGameCallback {
        fun onSuccess()
        fun needAntiIndulgence(msg: String?)
        fun needRealName()
        fun needGuardian()
    }

    // 获取商品信息回调
    interface IFetchProductListCallback {
        fun onFailed(code: Int, e: Exception?)
        fun onSuccess(result: List<Any>?)
    }

    // 获取梯度定价信息回调
    interface IFetchPriceTierCallback {
        fun onFailed(code: Int, e: Exception?)
        fun onSuccess(result: Any?)
    }
    //endregion
}
