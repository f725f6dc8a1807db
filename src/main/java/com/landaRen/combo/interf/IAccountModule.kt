/*
 * Defines the account-module contract: init, login, logout, role, payment, guest-binding and exit
 * operations, each reporting back through a callback interface nested here. It also holds the data
 * records those callbacks carry. A successful login delivers a ComboLoginResponseEntity, which
 * wraps the channel-level ChannelLoginResponseEntity and can be flattened into a string-keyed map
 * by toResponseMap. NotifyEvent and InvokeName hold string keys, and the companion holds integer
 * result codes, the login ones derived from a private base of -100.
 */
package com.landaren.combo.interf

import org.json.JSONObject

interface IAccountModule : IComboModuleInterfaceRoot {
    /**
     * Combines the channel login result with the combo-level identifiers; extensionParams carries
     * any extra fields that toResponseMap copies into its output.
     */
    data class ComboLoginResponseEntity(
        val channel: ChannelLoginResponseEntity,
        val openId: String,
        val comboToken: String,
        val deviceId: String,
        val channelId: Int,
        val appId: Int,
        val accountType: Int,
        val extensionParams: JSONObject
    ) {
        /**
         * Builds a fresh map with eight fixed keys, then copies every extensionParams entry over
         * it. Because extension keys are written last, they replace fixed keys of the same name:
         * extensionParams {"open_id":"x","region":1} gives open_id "x" plus region 1. Values come
         * from JSONObject.get, so nested JSONObject or JSONArray values stay as such, and JSON
         * nulls arrive as JSONObject.NULL.
         */
        fun toResponseMap(): HashMap<String, Any> = HashMap<String, Any>().apply {
            this["app_id"] = this@ComboLoginResponseEntity.appId
            this["channel_id"] = this@ComboLoginResponseEntity.channelId
            this["account_type"] = this@ComboLoginResponseEntity.accountType
            this["open_id"] = this@ComboLoginResponseEntity.openId
            this["combo_token"] = this@ComboLoginResponseEntity.comboToken
            this["device_id"] = this@ComboLoginResponseEntity.deviceId
            // These two flags are read from the nested channel entity; its uuid and channelToken
            // are not put in the map.
            this["guest"] = channel.isGuest
            this["is_new_register"] = channel.isNewAccount

            // keys() yields an Iterator, walked here with Kotlin's Iterator.forEach; an empty
            // JSONObject adds nothing.
            extensionParams.keys().forEach { key: String ->
                this[key] = extensionParams.get(key)
            }
        }
    }

    /**
     * channelToken is the only nullable field here.
     */
    data class ChannelLoginResponseEntity(
        val channelToken: String?,
        val uuid: String,
        val isGuest: Boolean,
        val isNewAccount: Boolean
    )

    /**
     * Login ends in exactly one of three outcomes; onFailed carries a numeric code alongside the
     * exception.
     */
    interface ILoginCallback {
        fun onSuccess(message: String, entity: ComboLoginResponseEntity)

        fun onCancel()

        fun onFailed(
            code: Int,
            e: Exception
        )
    }

    /**
     * Payment has four outcomes; onUnknown covers the case where the result cannot be confirmed as
     * success or failure.
     */
    interface IPayCallback {

        /**
         * 支付成功回调。
         * @param message 支付回调的字符串信息。
         * @param orderId 支付订单 ID。
         * @param updateUserData 支付成功后更新的数据。
         */
        fun onSuccess(
            message: String,
            orderId: String?,
            updateUserData: Map<String, Any>
        )

        /**
         * 支付状态未知
         */
        fun onUnknown(message: String?)

        fun onFailure(
            code: Int,
            e: Exception
        )

        fun onCancel(
            message: String?
        )
    }

    /**
     * Adds a cancel path on top of the shared normal callback, for when the user backs out of
     * logging out.
     */
    interface ILogoutCallback : INormalCallback {

        /**
         * 通知用户取消登出。
         */
        fun onCancel()
    }

    interface ISwitchRoleCallback : INormalCallback

    interface IGuestBindCallback : INormalCallback

    interface IResultCallback {
        fun onResult(result: String)
    }

    interface IMiHoYoSDKNotifyCallback {

        /**
         * 更换绑定账号
         *
         */
        fun onAccountSwitch()


        /**
         * 手机绑定回调
         * @param uid
         */
        fun onBindPhoneNotify(uid: String)

        /**
         * 实名认证回调
         * @param uid
         *
         */
        fun onRealNameNotify(uid: String)

        /**
         * 打开绑定界面
         *
         */
        fun onOpenBind()


        /**
         * 绑定用户中心通知
         *
         * @param guestId 访客账号
         * @param aid 绑定账号
         * @param token 绑定账号的token
         **/
        fun onBindUserCenterNotify(guestId: String, aid: String, token: String)
    }

    interface IAccountModuleInitCallback : INormalCallback

    interface IExitCallback : INormalCallback

    /**
     * Unlike ChannelLoginResponseEntity, isNewAccount is nullable here and channelToken is not;
     * comboId is a Long.
     */
    data class LoginData(
        val comboId: Long,
        val openId: String,
        val token: String,
        val heartBeat: Boolean,
        val guest: Boolean,
        val isNewAccount: Boolean?,
        val accountType: Int,
        val channelToken: String,
        val data: String,
    )



    fun realInit(callback: IAccountModuleInitCallback)

    /**
     * 调用用户登录，登录接口会一直等到登录成功、登录失败或者登录取消时才进行回调。
     *
     * @param callback 为 {@link IAccountModule.ILoginCallback} 接口。调用登录接口之后会一直等到登录成功、登录失败或者登录取消时才进行回调。
     */
    fun login(callback: ILoginCallback)
    /**
     * Accepts a null callback, unlike logoutWithoutConfirm, which requires one.
     */
    fun logout(callback: ILogoutCallback?)

    /**
     * 不弹用户中心，直接登出
     * @param callback 为 {@link IAccountModule.ILogoutCallback} 接口，接收登出结果。
     */
    fun logoutWithoutConfirm(callback: ILogoutCallback)

    /**
     * 设置账号信息
     */
    fun setAccount(
        uid: String?,
        token: String?,
        account: String?
    )

    /**
     * Result arrives only through the callback; the method returns nothing.
     */
    fun switchRole(callback: ISwitchRoleCallback)

    /**
     * 发起充值
     * @param amount 订单金额
     * @param gameProductId 商品 ID
     * @param productName 商品展示名
     * @param productDesc 商品描述
     * @param currency 支付币种
     * @param callback {@link IAccountModule.IPayCallback} 接口，接收充值结果。
     */
    fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        callback: IPayCallback
    )

    fun createRole()

    fun levelUp()

    /**
     * Shares ILoginCallback with login, so a cloud-game login produces the same
     * ComboLoginResponseEntity.
     */
    fun cloudGameLogin(callback: ILoginCallback)
    fun guestBindPhone(callback: IGuestBindCallback)

    fun exitGame(callback: IExitCallback)

    /**
     * String identifiers for notification events; each constant's value differs from every other
     * in this object.
     */
    object NotifyEvent {
        const val NOTIFY_ANTI_INDULGENCE = "anti_addiction"
        const val REAL_NAME_ACCOUNT = "real_name_account"
        const val BIND_MOBILE_ACCOUNT = "bind_mobile_account"
        const val NOTIFY_RED_POINT = "info_red_point"
        const val GUEST_BIND_UID = "guest_bind_uid"
        const val LOGOUT = "logout"
        const val NOTIFY_FATIGUE_REMINDER = "fatigue_reminder"
        const val DOWNLOAD_STATE_CHANGE = "download_state_change"
        const val DOWNLOAD_OVER = "download_over"
        const val ERROR = "error"
        const val DOWNLOAD_ALL_PROGRESS = "download_all_progress"
    }

    /**
     * String names for invocable operations, covering more actions than this interface declares as
     * methods, such as bind, forum and user-center queries.
     */
    object InvokeName {
        const val INIT = "init"
        const val LOGIN = "login"
        const val LOGOUT = "logout"
        const val SET_ACCOUNT = "set_account"
        const val ENTER_GAME = "enter_game"
        const val SWITCH_ROLE = "switch_role"
        const val PAY = "pay"
        const val CREATE_ROLE = "create_role"
        const val LEVEL_UP = "level_up"
        const val SET_SERVER_ID = "set_server_id"
        const val SET_PRODUCTS = "set_products"
        const val WILL_ENTER_GAME = "will_enter_game"

        /**
         * The entries from here on are bind, query and user-center actions, apart from the invoke
         * names above.
         */
        const val GET_BIND_STATE = "get_bind_state"
        const val BIND = "bind"
        const val BIND_EMAIL = "bind_email"
        const val BIND_MOBILE = "bind_mobile"
        const val BIND_REAL_NAME = "bind_real_name"
        const val VERIFY_EMAIL = "verify_email"
        const val GET_PRODUCT_LIST = "get_product_list"
        const val SHOW_PROMOTIONAL_MESSAGE = "show_promotional_message"
        const val GET_ACCOUNT_NAME = "get_account_name"
        const val GET_ASTERISK_NAME = "get_asterisk_name"
        const val IS_ACCOUNT_BIND_MOBILE = "is_account_bind_mobile"
        const val IS_ACCOUNT_REAL_NAME = "is_account_real_name"
        const val LOGOUT_WITHOUT_CONFIRM = "logout_without_confirm"
        const val HAS_FORUM = "has_forum"
        const val HAS_CUSTOMER_SERVICE = "has_customer_service"
        const val HAS_USER_CENTER = "has_user_center"
        const val HAS_SCAN_FUNC = "has_scan_func"
        const val OPEN_USER_CENTER = "open_user_center"
        const val CLOSE_USER_CENTER = "close_user_center"
        const val OPEN_FORUM = "open_forum"
        const val OPEN_CUSTOMER_SERVICE = "open_customer_service"
        const val EXIT = "exit"
        const val SCAN_CODE = "scan_code"
        const val GET_PRICE_TIER = "get_price_tier"
    }

    /**
     * Result codes are negative, except the two promotional-message outcomes 0 and 1.
     */
    companion object {
        const val LOGOUT_CANCEL = -105
        /**
         * Login codes count down from this base: LOGIN_FAILED -101, LOGIN_CANCEL -102, LOGIN_ERROR
         * -103.
         */
        private const val LOGIN_BASE = -100

        /**
         * 登录取消
         */
        const val LOGIN_CANCEL = LOGIN_BASE - 2

        /**
         * 登录出错
         */
        const val LOGIN_ERROR = LOGIN_BASE - 3
        /**
         * Exit codes span -110 to -113, with EXIT_NO_DIALOG -111 in between.
         */
        const val EXIT_CANCEL = -112

        // 支付状态未知
        const val PAY_UNKONWEN = -116

        // 商品列表加载失败
        const val PAY_GET_PRODUCT_LIST_FAILED = -118

        // 价格等级加载失败
        const val PAY_PRICE_TIER_FAILED = -117


        /**
         * 支付失败
         */
        const val PAY_FAILED = -107

        /**
         * 支付取消，用户取消支付
         */
        const val PAY_CANCEL = -108

        /**
         * Pay codes are not contiguous: -107 to -109 here, then -116 to -118 and -120 further
         * down.
         */
        const val PAY_ERROR = -109

        /**
         * 启动支付流程
         */
        const val PAY_LAUNCH = -120

        /**
         * Init codes sit between the exit and pay-unknown ranges.
         */
        const val INIT_FAILED = -114
        const val INIT_ERROR = -115


        /**
         * Logout codes are -104, -105 (LOGOUT_CANCEL above) and -106.
         */
        const val LOGOUT_FAILED = -104

        const val LOGOUT_ERROR = -106

        const val EXIT_FAILED = -110
        const val EXIT_NO_DIALOG = -111
        const val EXIT_ERROR = -113

        /**
         * These two are non-negative outcomes of the promotional-message call, not errors.
         */
        const val PAY_SHOW_PROMOTIONAL_MESSAGE_NAVIGATE_TO_STORE = 0
        const val PAY_SHOW_PROMOTIONAL_MESSAGE_NO_ACTION_NEEDED = 1
        /**
         * PAY_SHOW_PROMOTIONAL_MESSAGE_FAILED and PAY_SET_PRODUCTS_FAILED both equal -1, so a bare
         * -1 only makes sense alongside the call that returned it.
         */
        const val PAY_SHOW_PROMOTIONAL_MESSAGE_FAILED = -1
        const val PAY_SET_PRODUCTS_FAILED = -1
        /**
         * Evaluates to -101 from LOGIN_BASE.
         */
        const val LOGIN_FAILED = LOGIN_BASE - 1
    }
}
