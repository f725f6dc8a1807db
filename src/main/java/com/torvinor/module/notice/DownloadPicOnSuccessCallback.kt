package com.torvinor.module.notice

import com.landaRen.support.http.SimpleCallback
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.AlertPicEntity
import com.torvinor.support.base.DownloadHelper
import java.io.File

/**
 * The server's picture list: each picture is downloaded and handed to the handler; the check's
 * callback runs once all are done, or at once when there are none or the list failed.
 */
class DownloadPicOnSuccessCallback(private val downloadPicCallback: DownloadPicCallback) : SimpleCallback<AlertPicEntity>() {
    override fun onUiSuccess(entity: AlertPicEntity?) {
        val pics = entity?.list.orEmpty()
        if (pics.isEmpty()) {
            downloadPicCallback.callback()
            return
        }
        var done = 0
        val dir = File(SDKConfig.instance.activity.cacheDir, "notice_pic")
        pics.forEach { pic ->
            val path = File(dir, "${pic.id}").path
            DownloadHelper.getInstance().start(pic.image, path, null) { ok, _ ->
                if (ok) downloadPicCallback.handler.onPicture(pic, path)
                if (++done == pics.size) downloadPicCallback.callback()
            }
        }
    }

    override fun onUiFailure(code: Int, msg: String?) {
        ComboLog.w("get notice pic list error $code , $msg")
        downloadPicCallback.callback()
    }
}
