/*
 * On success, sends a GET to the check-pop-images endpoint and hands the reply to
 * DownloadPicOnSuccessCallback, built with this object. On failure, it logs and calls callback, so
 * the caller's flow still goes on.
 */
package com.torvinor.module.notice

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.support.base.H
import com.torvinor.support.base.SimpleCallback
import com.landaRen.support.http.OkhttpHelper

class DownloadPicCallback(
    val handler: NoticePicHandler,
    private val params: HashMap<String, Any>,
    val callback: () -> Unit
) : SimpleCallback<String, String> {

    override fun onSuccess(result: String) {
        OkhttpHelper.get(
            NoticeH.checkPopImagesUrl,
            params,
            H.getHeader(),
            DownloadPicOnSuccessCallback(this)
        )
    }

    override fun onFailed(failedReason: String) {
        ComboLog.w("getAlertPic failed,$failedReason")
        // Invoked even on failure so whoever waits on this step is not left hanging.
        callback()
    }
}
