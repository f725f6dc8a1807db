package com.torvinor.module.notice

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.notice.entity.AlertPicEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.valueIsNotNull

/**
 * The picture notices: asks the server which pictures the player has, downloads them, shows the
 * ready ones one after another and tells the server each one shown.
 */
class NoticePicHandler private constructor() {
    companion object {
        private val instance = NoticePicHandler()

        @JvmStatic
        fun getInstance() = instance
    }

    private val readyDialogs = mutableListOf<NoticePicDialog>()

    private fun params(): HashMap<String, Any> = hashMapOf(
        "game_biz" to SDKInfo.gameBiz(),
        "lang" to NoticeModule.getLanguage(),
        "uid" to NoticeUtils.uid,
        "region" to NoticeUtils.region
    )

    /** Checks for pictures; callback gets how many are ready to show. */
    fun checkAlertPic(callback: (Int) -> Unit) {
        readyDialogs.clear()
        val params = params()
        params.valueIsNotNull(null, DownloadPicCallback(this, params) { callback(readyDialogs.size) })
    }

    /** A downloaded picture, at path, becomes a dialog, kept when its image loads. */
    fun onPicture(pic: AlertPicEntity.AlertPic, path: String) {
        NoticePicDialog(SDKConfig.instance.activity, path, pic.uniwebview, pic.id, pic.mode) { isReady, dialog ->
            if (isReady) readyDialogs += dialog
        }
    }

    /** Shows the next ready picture, and after it closes the one after; false when none is left. */
    fun showAlertPic(): Boolean {
        val dialog = readyDialogs.removeFirstOrNull() ?: return false
        dialog.setCloseListener { showAlertPic() }
        dialog.show(true)
        if (!NoticeModule.announcementShowWithoutAnimator) {
            dialog.showWithAnimator()
        }
        return true
    }

    fun consumeAlertPic(id: Int) {
        val params = params()
        params["id"] = id
        params.valueIsNotNull(null, ConsumeAlertPicCallback(params, id))
    }
}
