/*
 * Decides whether to show the user agreement page, shows it or skips it, and records the user's
 * answer. The entry points read a cached UserAgreementCacheEntity from UARepository, either the
 * shared external entry or a per-user internal entry, and use its needShow flag to either open a
 * page or call callback.onSkip. In parallel they launch compareProtocol, which asks the server for
 * newer versions and writes them back into the same cache slot. Page results come back through
 * onAccept and onRefuse, which store needShow as -1 or 1 and notify the callback held by
 * CallbackManager. All coroutines run on the main dispatcher in one scope, which onDestroy
 * cancels.
 */
package com.torvinor.module.ua

import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.Utility
import com.landaRen.support.http.Result
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MessageUtils
import com.landaren.combo.interf.IUAModule.IUACallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class UserAgreementHandler {

    /**
     * Main-dispatcher scope shared by every launch here, so repository results and IUACallback
     * calls run on the main thread; after onDestroy cancels it, later launches do not run their
     * bodies.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Resolved through ServiceLocator on every access rather than stored once.
     */
    private val uaRepository: UARepository
        get() = ServiceLocator.provideUaRepository()

    /**
     * Runs once per constructed handler, so the config is loaded before any entry point can be
     * called on the holder instance.
     */
    init {
        // 初始化配置文件
        Resources.loadConfig()
    }

    /**
     * Nested object that holds the single handler; it is created when the companion's instance is
     * first initialized.
     */
    private object HandlerHolder {
        val holder = UserAgreementHandler()
    }

    /**
     * 内部用户协议开关
     */
    private var internalUaEnable = true

    /**
     * Stores env only when Utility.numberValid accepts it; otherwise it logs and leaves UADomain,
     * UAContext.env and appId unchanged.
     */
    fun setEnv(env: String?) {
        if (!Utility.numberValid(env)) {
            ComboLog.d(
                MessageUtils.makeMessage(
                    "Setting environment from ua module failed",
                    "Env($env) is not string of a number"
                )
            )
            return
        }
        val intEnv = env!!.toInt()
        // Both the domain and appId are resolved with SDKInfo.gameBiz(), the SDK's current game
        // biz, not one supplied by the caller.
        UADomain.setEnv(intEnv, SDKInfo.gameBiz())
        UAContext.env = intEnv
        val envInfo = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), SDKInfo.gameBiz())
        UAContext.appId = envInfo.appId.toString()
    }

    /**
     * A null or empty language is logged and ignored, so UAContext keeps its previous language.
     */
    fun setLanguage(language: String?) {
        if (language.isNullOrEmpty()) {
            ComboLog.d(
                MessageUtils.makeMessage(
                    "Setting language from ua module failed",
                    "Language is null or empty"
                )
            )
            return
        }
        UAContext.language = language
    }

    fun showUserAgreement(callback: IUACallback) {
        showExternalUserAgreement(callback)
    }

    /**
     * Expects JSON with required "env" and "language" and optional "game_biz". Any exception, such
     * as null params, malformed JSON, a missing key or an empty value, is caught and ends in
     * onSkip followed by clearCallback.
     */
    fun showUserAgreementWithParams(params: String?, callback: IUACallback) {
        try {
            requireNotNull(params)
            val jsonObject = JSONObject(params)
            val env = jsonObject.getString("env")
            val language = jsonObject.getString("language")
            // optString yields an empty string when "game_biz" is absent, and that empty value is
            // passed on to envInfoByEnvAndGameBiz.
            val gameBiz = jsonObject.optString("game_biz")
            require(!env.isNullOrEmpty())
            require(!language.isNullOrEmpty())
            setEnv(env)
            setLanguage(language)
            // A non-numeric env passes through setEnv, which only logs, but throws
            // NumberFormatException here. For example, {"env":"x","language":"en"} reaches the
            // catch and skips. When it succeeds, this appId replaces the one setEnv derived from
            // SDKInfo.gameBiz().
            val envInfo = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), gameBiz)
            UAContext.appId = envInfo.appId.toString()
            showExternalUserAgreement(callback)
        } catch (e: Exception) {
            val msg = MessageUtils.makeMessage(
                "Not show user agreement with parameters",
                "An error occurred",
                e
            )
            ComboLog.d(msg, e)
            callback.onSkip(msg)
            CallbackManager.clearCallback()
        }
    }

    /**
     * Handles the external case with no user id, so the shared cache entry is used and no
     * marketing agreement is involved.
     */
    private fun showExternalUserAgreement(callback: IUACallback) {
        val userAgreementCacheEntity = uaRepository.getExternalUserAgreementInfo()
        // 第一步：根据缓存判断内部用户协议是否更新
        var needShowUserAgreement = userAgreementCacheEntity?.needShow != -1

        // 第二步：根据内部用户协议是否更新决定是否弹出内部用户协议(此处无需关注海外弹出营销协议)
        if (needShowUserAgreement) {
            // A null cache, meaning the agreement was never answered, also gives needShow != -1,
            // so first-time users always see the page.
            openPageUserAgreement(null, null, userAgreementCacheEntity, callback)
        } else {
            // 内部用户协议没有更新，直接跳过弹窗
            CallbackManager.clearCallback()
            callback.onSkip(MessageUtils.makeMessage("Not show user agreement", "No update"))
        }

        // 第三步：请求接口比较内部用户协议版本号，如有更新则将最新内部用户协议版本号存入到缓存中
        compareProtocol(userAgreementCacheEntity, needShowUserAgreement) {
            uaRepository.saveExternalUserAgreementInfo(it)
        }
    }

    /**
     * Parses params as a string map with keys "uid", "token" and "country_code". The uid selects
     * the per-user cache entry, and the rest of the flow depends on internalUaEnable and
     * H.isOversea().
     */
    fun showWithToken(params: String?, callback: IUACallback) {
        // 如果当前环境是云游戏环境直接跳过
        if (SDKInfo.clientType == 8) {
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "Cloud game skip game called user agreement."
                )
            )
            CallbackManager.clearCallback()
            return
        }

        // 以下校验参数是否合法，合法才能进行后续步骤
        if (TextUtils.isEmpty(params)) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage("Not show user agreement with token", "Empty params")
            )
            return
        }

        val paramsMap = GsonUtils.toMaps<String>(params)
        val userId = paramsMap["uid"]
        val userToken = paramsMap["token"]
        if (userId.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "User Id is null or empty"
                )
            )
            return
        }
        val userAgreementCacheEntity = uaRepository.getInternalUserAgreementInfo(userId)
        // 第一步：根据缓存判断内部用户协议是否更新
        var needShowUserAgreement = userAgreementCacheEntity?.needShow?.let { it != -1 } ?: true

        // 第二步：根据内部用户协议是否更新决定是否弹出
        // 内部用户协议是否弹出逻辑
        if (internalUaEnable && !H.isOversea()) {
            // 国内用户协议弹出的规则
            if (needShowUserAgreement) {
                openPageUserAgreement(
                    userId,
                    userToken,
                    userAgreementCacheEntity, callback
                )
            } else {
                // 内部用户协议没有更新，直接跳过弹窗
                CallbackManager.clearCallback()
                callback.onSkip("not show user agreement | not updated")
            }
        } else if (!internalUaEnable) { // 内部用户协议开关没打开
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "Internal user agreement is disabled"
                )
            )
        } else { // 国际用户协议(含营销协议)
            // The token is only checked on this branch; the domestic branch passes a null or empty
            // token straight through.
            showUserAndMarketingAgreement(
                userId,
                paramsMap["token"],
                paramsMap["country_code"],
                callback,
                needShowUserAgreement,
                userAgreementCacheEntity
            )
        }

        // 第三步：请求接口比较内部用户协议版本号，如有更新则将最新内部用户协议版本号存入到缓存中
        compareProtocol(userAgreementCacheEntity, needShowUserAgreement) {
            uaRepository.saveInternalUserAgreementInfo(userId, it)
        }
    }

    // 以下校验参数是否合法，合法才能进行后续步骤
    private fun showUserAndMarketingAgreement(
        userId: String,
        userToken: String?,
        countryCode: String?,
        callback: IUACallback,
        needShowUserAgreement: Boolean,
        userAgreementCacheEntity: UserAgreementCacheEntity?
    ) {
        // Both checks run before any network call; a missing token or country code ends the flow
        // with onSkip.
        if (userToken.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "User token is null or empty"
                )
            )
            return
        } else if (countryCode.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "Country code is null or empty"
                )
            )
            return
        }

        getMarketingAgreementInfo(
            userId,
            userToken,
            countryCode,
            needShowUserAgreement,
            userAgreementCacheEntity,
            callback
        )
    }

    private fun getMarketingAgreementInfo(
        userId: String,
        userToken: String,
        countryCode: String,
        needShowUserAgreement: Boolean,
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        callback: IUACallback
    ) {
        // If the marketing request fails, needShowMarketingAgreement stays false and
        // marketingAgreementEntity stays null, so the page is shown only when the user agreement
        // itself needs showing, and it then has no marketing entry.
        scope.launch {
            val response = uaRepository.getMarketingAgreementInfo(userId, userToken, countryCode)
            var needShowMarketingAgreement = false
            // 获取营销协议信息
            var marketingAgreementEntity: MarketingAgreementEntity? = null
            if (response is Result.Success) {
                val marketingAgreementInfoEntity = response.data
                // 根据接口判断营销协议是否更新
                needShowMarketingAgreement = needShowMarketingAgreement(marketingAgreementInfoEntity)
                // 获取营销协议信息列表里的营销协议信息
                marketingAgreementEntity = getMarketingAgreement(marketingAgreementInfoEntity)
            }
            if (!needShowMarketingAgreement && !needShowUserAgreement) {
                // 用户协议和营销协议都没有更新，直接跳过弹窗
                CallbackManager.clearCallback()
                val msg =
                    MessageUtils.makeMessage("Not show user agreement with token", "No update")
                callback.onSkip(msg)
                return@launch
            }
            openPageUserAndMarketingAgreement(
                userId,
                userToken,
                needShowUserAgreement,
                userAgreementCacheEntity,
                marketingAgreementEntity,
                callback
            )
        }
    }

    /**
     * Sends the cached major/minimum, or 0/0 when nothing is cached, and persists through
     * modifiedCallback only when the server reports modified. Failed requests and unmodified
     * versions leave the cache untouched.
     */
    private fun compareProtocol(
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        needShowUserAgreement: Boolean,
        modifiedCallback: (UserAgreementCacheEntity) -> Unit
    ) {
        scope.launch {
            val curMajor = userAgreementCacheEntity?.major ?: 0L
            val curMinimum = userAgreementCacheEntity?.minimum ?: 0L
            val response = uaRepository.compareProtocolVersion(curMajor, curMinimum)
            if (response is Result.Success) {
                val userAgreementInfoEntity = response.data
                val cacheEntity = userAgreementCacheEntity ?: UserAgreementCacheEntity()
                // 如果有更新，则将最新内部用户协议版本号存入到缓存中
                if (userAgreementInfoEntity.modified) {
                    // Only an already accepted entry (needShow -1) is re-evaluated here. A major
                    // bump re-opens the prompt as an update, while a minimum-only change stays
                    // accepted. Example: cached major 2, server major 3 gives needShow 1 and
                    // isUpdate true; server major 2 with minimum 5 keeps needShow -1.
                    if (!needShowUserAgreement) {
                        val result =
                            userAgreementInfoEntity.userAgreement.major - cacheEntity.major > 0L
                        cacheEntity.needShow = if (result) 1 else -1
                        cacheEntity.isUpdate = result
                    }
                    // Versions are copied in both cases, so the next comparison starts from the
                    // server's latest values.
                    cacheEntity.major = userAgreementInfoEntity.userAgreement.major
                    cacheEntity.minimum = userAgreementInfoEntity.userAgreement.minimum
                    modifiedCallback(cacheEntity)
                }
            }
        }
    }

    /**
     * Reads only the first entry of the list; a reason of "AGREEMENT_UPDATE" or "NEW_AGREEMENT"
     * means show, and any other reason, a null list or an empty list means don't.
     */
    private fun needShowMarketingAgreement(
        marketingAgreementInfoEntity: MarketingAgreementInfoEntity
    ): Boolean {
        val listMarketAgreement =
            marketingAgreementInfoEntity.marketingAgreementEntities
        if (listMarketAgreement.isNullOrEmpty()) {
            return false
        }
        // TODO 这里为什么只判断第一个list里的数据?
        val marketingAgreementEntity =
            marketingAgreementInfoEntity.marketingAgreementEntities?.get(0)
                ?: return false
        if (marketingAgreementEntity.reason == "AGREEMENT_UPDATE") {
            return true
        }
        return marketingAgreementEntity.reason == "NEW_AGREEMENT"
    }

    /**
     * Returns the same first entry that needShowMarketingAgreement inspected, or null when the
     * list is null or empty.
     */
    private fun getMarketingAgreement(
        marketingAgreementInfoEntity: MarketingAgreementInfoEntity
    ): MarketingAgreementEntity? {
        val listMarketAgreement =
            marketingAgreementInfoEntity.marketingAgreementEntities
        if (listMarketAgreement.isNullOrEmpty()) {
            return null
        }
        return marketingAgreementInfoEntity.marketingAgreementEntities?.get(0)
            ?: return null
    }

    private fun openPageUserAndMarketingAgreement(
        userId: String?,
        userToken: String?,
        needShowInternalAgreement: Boolean,
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        callback: IUACallback
    ) {
        // 以下显示用户协议
        val isUpdate = if (userAgreementCacheEntity?.isUpdate == true && needShowInternalAgreement
        ) true
        else
            false
        // No cached entry at all means this user has never answered the prompt.
        val isNewUser = userAgreementCacheEntity == null
        OverseaProtocolManager.showAgreement(
            userId,
            userToken,
            isNewUser,
            isUpdate,
            marketingAgreementEntity
        )
        // 回调显示协议
        callback.onShown()
    }

    /**
     * Callers pass null user id and token for the external flow; isUpdate comes from the cached
     * entry and defaults to false.
     */
    private fun openPageUserAgreement(
        userId: String?,
        userToken: String?,
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        callback: IUACallback
    ) {
        // 显示用户协议
        val isUpdate = userAgreementCacheEntity?.isUpdate ?: false
        ProtocolManager.showAgreement(userId, userToken, isUpdate)
        // 回调显示协议
        callback.onShown()
    }

    /**
     * Asks any receiver registered for FINISH_ACTION to close the agreement page; nothing else
     * here changes.
     */
    fun hide() {
        val finishIntent = Intent()
        finishIntent.action = FINISH_ACTION
        ComboApplication.getContext().sendBroadcast(finishIntent)
    }

    /**
     * Read only by showWithToken; showUserAgreement and showUserAgreementWithParams ignore it.
     */
    fun setEnable(enable: Boolean) {
        internalUaEnable = enable
    }

    /**
     * The cache is written with -1 before callbacks run, so a later show call for the same uid, or
     * the external slot when uid is null or empty, is skipped until compareProtocol finds a major
     * bump.
     */
    fun onAccept(
        needRecordMarketingAgreementState: Boolean,
        uid: String?,
        token: String?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        haveAgreedToMarketingAgreement: Boolean
    ) {
        saveUserAgreementCache(uid, -1)
        // 回调同意用户协议
        CallbackManager.callbackInvoke { it.onAccept() }
        CallbackManager.clearCallback()
        // 点击同意按钮上报营销协议状态
        if (!needRecordMarketingAgreementState ||
            marketingAgreementEntity == null ||
            uid == null ||
            token == null
        ) {
            return
        }
        scope.launch {
            val response = uaRepository.saveMarketingAgreementState(
                marketingAgreementEntity.agreementId,
                marketingAgreementEntity.agreementVersion,
                haveAgreedToMarketingAgreement,
                token,
                uid
            )
            ComboLog.d("Result of requesting api 'operateAgreement': $response")
        }
    }

    fun onRefuse(uid: String?) {
        // Storing 1 rather than -1 keeps needShow != -1, so the page appears again on the next
        // show call.
        saveUserAgreementCache(uid, 1)
        CallbackManager.callbackInvoke { it.onRefuse() }
        CallbackManager.clearCallback()
    }

    /**
     * A null or empty userId selects the external cache slot, and any other id selects that user's
     * slot. A missing entry is created fresh, so only needShow is set on it.
     */
    private fun saveUserAgreementCache(userId: String?, showStatus: Int) {
        val userAgreementCacheEntity = if (userId.isNullOrEmpty())
            uaRepository.getExternalUserAgreementInfo()
        else
            uaRepository.getInternalUserAgreementInfo(userId)
        val cacheEntity = userAgreementCacheEntity ?: UserAgreementCacheEntity()
        cacheEntity.needShow = showStatus
        if (userId.isNullOrEmpty()) {
            uaRepository.saveExternalUserAgreementInfo(cacheEntity)
        } else {
            uaRepository.saveInternalUserAgreementInfo(userId, cacheEntity)
        }
    }

    fun onDestroy() {
        scope.cancel()
    }

    companion object {
        const val FINISH_ACTION = "mihoyo_user_agreement_finish"

        /**
         * Declared var, so it can be reassigned; the entry points read whichever handler it
         * currently holds.
         */
        var instance: UserAgreementHandler = HandlerHolder.holder
    }
}
