/*
 * Keeps the notice language, the volume given to GetVolumeBridge, and the listeners told when a
 * board shows or closes. Everything else goes to the NoticeHandler and NoticePicHandler
 * singletons. Dispatcher.invoke runs the asynchronous notice calls and answers through
 * DefaultInvokeCallback where a call has a result, while invokeReturn answers only show_pop_notice
 * synchronously. The lifecycle hooks tie the handler's cached state to the account: levelUp calls
 * clearAuthKey, entering the game caches the login url, and logout closes the board and resets its
 * caches.
 */
package com.torvinor.module.notice

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.INoticeInternal
import com.torvinor.framework.toIntSafely
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.basewebview.js.GetVolumeBridge

/**
 * The notice module (marker "notice"): the game's notice_* calls, the account's lifecycle hooks
 * and the language and volume the notice pages get.
 */
object NoticeModule : INoticeInternal, IGameLifecycle {
    /** Told when a notice board opens and closes. */
    interface OnAnnouncementEvent {
        fun onShow()

        fun onClose()
    }

    val onAnnouncementEvents = mutableListOf<OnAnnouncementEvent>()
    var announcementShowWithoutAnimator = false
    /**
     * Empty until setLanguage is called; getLanguage then falls back to the caller's language from
     * SDKInfo, so setting an empty string restores the fallback.
     */
    private var language = ""

    fun getLanguage(): String = language.ifEmpty { SDKInfo.callerInfo.language }

    override fun init(context: Application) {
        NoticeHandler.instance.attachBaseContext(context)
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {
        language = lang
    }

    override fun setVolume(params: String?) {
        GetVolumeBridge.volume = params.toIntSafely()
    }

    override fun levelUp(params: String?) = NoticeHandler.instance.clearAuthKey()

    override fun setServerID(serverId: String) = NoticeHandler.instance.setServerId()

    /**
     * The board is closed before its login webview is destroyed; then the cached auth keys and the
     * pending pop-notice flag are reset, so the next account starts without them.
     */
    override fun logout() {
        NoticeHandler.instance.closeNotice()
        NoticeHandler.instance.destroyLoginWebview()
        NoticeHandler.instance.cacheAuthKeyMap.clear()
        NoticeHandler.instance.needShowPopNotice = false
    }

    override fun onGameInit() {}

    override fun onGameEnter(userId: String, region: String) = NoticeHandler.instance.cacheLoginUrl()

    override fun onGameExit() {}

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            val handler = NoticeHandler.instance
            when (functionName) {
                "init_url" -> handler.initUrl(params)
                "open" -> handler.open()
                "open_url" -> handler.startNewUrl(params)
                "close" -> handler.closeNotice()
                "has_pop_notice" -> handler.hasPopNotice()
                "get_auth_key" -> handler.getAuthKey { code, entity ->
                    DefaultInvokeCallback(index, functionName).callback(
                        code, if (code == NoticeHandler.SUCCESS) "ok" else "get auth key failed",
                        "authkey" to entity?.authKey, "authkey_ver" to entity?.authKeyVer, "sign_type" to entity?.signType
                    )
                }
                "check_alert_pic" -> NoticePicHandler.getInstance().checkAlertPic {
                    // The count is how many pictures downloaded and decoded into ready dialogs,
                    // not how many the server listed.
                    DefaultInvokeCallback(index, functionName).callback(0, "ok", "count" to it)
                }
                "show_alert_pic" -> {
                    val shown = NoticePicHandler.getInstance().showAlertPic()
                    // Sends 0 with "ok" when a ready picture was shown, and -1 with "no picture"
                    // when the queue was empty, as it is after every picture has been shown.
                    DefaultInvokeCallback(index, functionName).callback(if (shown) 0 else -1, if (shown) "ok" else "no picture")
                }
                else -> if (index >= 0) {
                    // Unknown names get -10 only when there is a callback index; with a negative
                    // index nothing is sent.
                    DefaultInvokeCallback(index, functionName).callback(-10, "no such method: $functionName found in combo.")
                }
            }
        }

        /**
         * show_pop_notice returns showPopNotice's result as text; any other name gets the -10
         * JSON.
         */
        override fun invokeReturn(functionName: String, params: String?): String = when (functionName) {
            "show_pop_notice" -> NoticeHandler.instance.showPopNotice().toString()
            else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in combo.\"}"
        }
    }
}
