/*
 * Constants shared across the share module. ShareInfo holds the JSON field names read from share
 * parameters. FuncName holds the module's prefixed method names, and PermissonRequestCode holds
 * one permission request code. ShareModuleKey holds configuration keys and the platform names used
 * in the share configuration. ShareType and SharePlatform give the numeric codes for content kinds
 * and target platforms.
 */
package com.torvinor.module.share

object ShareConst {

    /**
     * 分享信息
     *
     */
    object ShareInfo {
        /**
         * Field names looked up in the share parameter JSON.
         */
        const val URL = "url"
        const val TITLE = "title"
        const val GAME_ID = "game_id"
        const val FORUM = "forum"
        const val INSTANT_ID = "instant"
        const val POST = "post"
        const val CONTENT = "content"
        const val IMAGES = "images"
        const val TOPICS = "topics"
        const val TYPE = "type"
        const val PLATFORM = "platform"
        const val APP_ID = "app_id"
        const val URL_TITLE = "url_title"
        const val CLIENT_ID = "client_id"
        const val CLIENT_SECRET = "client_secret"
        const val PACKAGE_NAME = "package_name"
    }

    /**
     * 方法名
     *
     */
    object FuncName {
        private const val MODULE_NAME = "share_"

        /**
         * The prefix makes these "share_share" and "share_game_init".
         */
        const val SHARE = MODULE_NAME + "share"
        const val GAME_INIT = MODULE_NAME + "game_init"
    }

    /**
     * 权限请求
     *
     */
    object PermissonRequestCode {
        /**
         * This code identifies the share module's permission request, so its result can be matched
         * when it comes back.
         */
        const val SHARE_ALL_PERMISSON_REQUEST_CODE = 100325;
    }

    /**
     * 配置项键名
     *
     */
    object ShareModuleKey {
        /**
         * Keys for the app key and secret, plus the asset file name that holds the share
         * configuration.
         */
        const val MOB_APPKEY = "mob_app_key"
        const val MOB_APPSECRET = "mob_app_secret"
        const val SHARE_CONFIG = "share_config.json"

        /**
         * Platform names as they appear in the share configuration, one per supported target.
         */
        const val CONFIG_SINAWEIBO = "SinaWeibo"
        const val CONFIG_QQ = "QQ"
        const val CONFIG_WECHAT = "Wechat"
        const val CONFIG_KAKAOSTORY = "KakaoStory"
        const val CONFIG_TWITTER = "Twitter"
        const val CONFIG_QZONE = "QZone"
        const val CONFIG_WECHATMOMENTS = "WechatMoments"
        const val CONFIG_FACEBOOK = "Facebook"
        const val CONFIG_INSTAGRAM = "Instagram"
        const val CONFIG_WHATSAPP = "WhatsApp"
        const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"
        const val CONFIG_MIHOYO_MIX = "MiHoYoMix"
        const val CONFIG_MIHOYO_PIC = "MiHoYoPic"
        const val CONFIG_MIHOYO_COMMENT = "MiHoYoComment"
        const val CONFIG_HOYOLAB_MIX = "HoYoLabMix"
        const val CONFIG_HOYOLAB_PIC = "HoYoLabPic"
        const val CONFIG_HOYOLAB_COMMENT = "HoYoLabComment"
        const val CONFIG_BILI_PIC_TEXT = "Bilibili"
        const val CONFIG_MIHOYO_INSTANT = "MiHoYoInstant"
        const val CONFIG_MIHOYO_FORWARD = "MiHoYoForward"

    }

    object ShareType {
        /**
         * Content kinds: 1 plain text, 2 image, 3 web link.
         */
        const val TEXT = 1
        const val IMAGE = 2
        const val WEB = 3

    }

    object SharePlatform {
        /**
         * These numbers do not follow ShareModuleKey's declaration order. For example, Twitter is
         * 4 and KakaoStory is 5, though KakaoStory is listed first there, so never pair the two
         * groups by position.
         */
        const val SINAWEIBO = 1
        const val QQ = 2
        const val WECHAT = 3
        const val TWITTER = 4
        const val KAKAOSTORY = 5
        const val QZONE = 6
        const val WECHATMOMENTS = 7
        const val FACEBOOK = 8
        const val INSTAGRAM = 9
        const val WHATSAPP = 10
        const val FACEBOOKMESSENGER = 11


        const val MIHOYO_MIX = 12
        const val MIHOYO_PIC = 13
        const val MIHOYO_COMMENT = 14

        const val HOYOLAB_MIX = 15
        const val HOYOLAB_PIC = 16
        const val HOYOLAB_COMMENT = 17
        const val MIHOYO_INSTANT = 18
        const val MIHOYO_FORWARD = 19
        /**
         * Bilibili picture-text gets the highest code, 20, after the MiHoYo and HoYoLab entries.
         */
        const val BILI_BILI_PIC_TEXT = 20
    }

}
