/*
 * Negative codes reported for failed, cancelled or not-installed shares.
 */
package com.torvinor.module.share

object ShareResult {
    // 分享失败
    val SHARE_SHARE_FAILED = -1

    // 取消分享
    val SHARE_SHARE_CANCEL = -2

    // 未安装应用
    val SHARE_SHARE_NOT_INSTALLED = -3
}
