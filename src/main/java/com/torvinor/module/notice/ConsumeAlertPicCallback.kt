/*
 * Runs as the callback of an earlier step. On success it sends a GET to the consume-pop-image
 * endpoint with the given params and shared headers. The result of that request is only logged,
 * and the incoming result string is not used.
 */
package com.torvinor.module.notice

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.support.base.H
import com.torvinor.support.base.SimpleCallback
import com.landaRen.support.http.OkhttpHelper

/**
 * 消耗 alert 图片回调
 *
 * @property params 参数
 * @property id id
 */
class ConsumeAlertPicCallback(
    private val params: HashMap<String, Any>,
    private val id: Int
) : SimpleCallback<String, String> {

    override fun onSuccess(result: String) {
        OkhttpHelper.get(
            NoticeH.consumePopImageUrl,
            params,
            H.getHeader(),
            object : com.landaRen.support.http.SimpleCallback<Any>() {
                // A failed consume is logged only; nothing is retried here.
                override fun onUiFailure(code: Int, msg: String) {
                    ComboLog.w("get notice pic error $code , $msg")
                }

                override fun onUiSuccess(entity: Any) {
                    ComboLog.i("consume id $id success")
                }
            }
        )
    }

    override fun onFailed(failedReason: String) {
        ComboLog.w("comsume alert pic error :$failedReason")
    }
}
