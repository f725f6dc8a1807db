/*
 * Collects relative asset paths for the SDK's UI images under one common folder, plus a lookup
 * that joins any other file name onto that folder. Each top-level constant is BASE plus a file
 * name. Because they are declared const, the paths are fixed at compile time, and Java and
 * annotation code see them as plain strings. Names ending in .9.png follow Android's nine-patch
 * convention for stretchable images. The nested Ext entries hold bare file names without the
 * folder, so a caller has to join them itself, for example through getIcon.
 */
package com.torvinor.support.base

import android.text.TextUtils

object Icon {
    /**
     * BASE has no leading slash and ends with one, so TITLE below comes out as
     * "sdk/image/common/logo.png".
     */
    const val BASE = "sdk/image/common/"

    const val TITLE = BASE + "logo.png"

    const val UA_SELECTED = BASE + "selected.png"
    const val UA_UNSELECTED = BASE + "unselected.png"

    const val BG = BASE + "bg.9.png"
    const val BTN = BASE + "btn.9.png"

    const val BTN_PRESSED = BASE + "btn_pressed.9.png"
    const val BTN_UNCLICK = BASE + "btn_unclick.9.png"

    const val BTN_FRAME = BASE + "btn_frame.9.png"
    const val BTN_FRAME_PRESSED = BASE + "btn_frame_pressed.9.png"

    /**
     * The file names do not follow the constant names consistently: BTN_TWO maps to "btn_two" but
     * BTN_UNCLICK_2 maps to "btn_unclick2", so check the string before renaming an asset.
     */
    const val BTN_TWO = BASE + "btn_two.9.png"
    const val BTN_TWO_PRESSED = BASE + "btn_two_pressed.9.png"
    const val BTN_UNCLICK_2 = BASE + "btn_unclick2.9.png"

    const val WEB_BACK = BASE + "web_back.png"
    const val WEB_CLOSE = BASE + "web_close.png"
    const val WEB_BACK_PRESSED = BASE + "web_back_pressed.png"
    const val WEB_CLOSE_PRESSED = BASE + "web_close_pressed.png"
    const val CLOSE_GRAY = BASE + "close_gray.png"

    const val INPUT_BG = BASE + "input_bg.9.png"
    const val BG_TWO = BASE + "bg_two.9.png"
    const val TIPS = BASE + "tips.png"

    const val SELECT_BG = BASE + "select_bg.9.png"
    const val SELECT_DOWN = BASE + "select_down.png"
    const val SELECT_UP = BASE + "select_up.png"

    const val SELECTED_2 = BASE + "selected_2.png"
    const val UNSELECTED_2 = BASE + "unselected_2.png"

    const val SELECT_PHONE = BASE + "select_phone.png"
    const val SELECT_EMAIL = BASE + "select_email.png"
    const val SELECT_TIME = BASE + "select_time.png"
    const val SELECT_GUEST = BASE + "select_guest.png"

    const val GUEST = BASE + "guest.png"
    const val DELETE = BASE + "delete.png"
    const val CLEAR = BASE + "clear.png"

    const val BACK = BASE + "back.png"
    const val CLOSE = BASE + "close.png"

    const val ACCOUNT = BASE + "account.png"
    /**
     * These images are plain .png files rather than nine-patch files, so Android scales them as
     * whole images rather than stretching only set regions.
     */
    const val WECHAT_GREEN_BG = BASE + "wechat_green_bg.png"
    const val WECHAT_WHITE_BG = BASE + "wechat_white_bg.png"
    const val ALIPAY_BLUE_BG = BASE + "alipay_blue_bg.png"
    const val ALIPAY_WHITE_BG = BASE + "alipay_white_bg.png"
    const val HUA_BEI_BLUE_BG = BASE + "huabei_blue_bg.png"
    const val HUA_BEI_WHITE_BG = BASE + "huabei_white_bg.png"
    const val ALIPAY_RECOMMEND = BASE + "alipay_recommend.png"

    const val NOTICE_PIC_CLOSE = BASE + "notice_pic_close.png"

    const val ACCOUNT_LIST_DELETE = BASE + "account_list_delete.png"

    const val QUESTION = BASE + "question.png"
    const val PAY_QUESTION = BASE + "pay_question.png"
    const val PAY_FAILED = BASE + "pay_failed.png"
    const val PAY_TIME_OUT = BASE + "pay_time_out.png"

    const val EYES_OPEN = BASE + "eyes_open.png"
    const val EYES_CLOSE = BASE + "eyes_close.png"

    const val AUTO_LOGIN_LOADING = BASE + "auto_login_loading.png"

    const val PAY_LOADING = BASE + "pay_loading.png"

    const val PAY_BTN_LOADING = BASE + "pay_btn_loading.png"

    const val PAY_SUCCESS = BASE + "pay_success.png"

    const val PAY_UNSELECTED = BASE + "pay_unselected.png"

    const val PAY_SELECTED = BASE + "pay_selected.png"


    /**
     * These entries are val rather than const and carry no BASE prefix. Ext.BG is "bg.png",
     * whereas Icon.BG is "sdk/image/common/bg.9.png", so the two BG, BTN and INPUT_BG names point
     * to different files.
     */
    object Ext {

        val BTN = "btn.png"

        val TIPS_BG = "tips_bg.png"

        val INPUT_BG = "input_bg.png"

        val BG = "bg.png"
    }

    /**
     * An empty subName returns "" instead of the bare folder. Any other value is only prefixed, so
     * getIcon("btn.png") gives "sdk/image/common/btn.png". There is no check for an existing
     * prefix, so passing Icon.BTN would repeat the folder.
     */
    fun getIcon(subName: String):String {
        return if (TextUtils.isEmpty(subName)) {
            ""
        } else BASE + subName
    }
}
