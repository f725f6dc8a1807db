/*
 * Maps each share target to two jobs: building the developer settings map that parseJson and
 * setField fill per constant, and turning a share request JSON into either ShareSDK
 * Platform.ShareParams or a MysShareAction call. Every ShareSDK target copies content, title and
 * url. It then hands images to setSinglePicShare or setMultiplePicShare and finishes with
 * setShareType. The three MysShareAction targets ignore ShareParams and instead share through the
 * listener overload of setPlatformShareParams. Local images on the way to a size-limited target go
 * through checkImageSize and compress, which write a "_compressed" copy next to an oversized
 * original. Each constant's hashMap is shared state that persists across calls, so parseJson
 * should run before getDevInfoMap is read.
 */
package com.torvinor.module.share

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import com.torvinor.framework.base.SDKConfig
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ImageUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.myssdk.share.MysShareAction
import com.landaren.myssdk.share.bean.MysShareActionBean
import com.landaren.myssdk.share.utils.MysShareStatusListener
import java.io.File
import java.io.IOException
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

enum class PlatformDevInfo {
    /**
     * Copies each non-empty field straight across and passes itself to setMultiplePicShare, so
     * local images over its 2 MB limit are replaced by a compressed copy.
     */
    SinaWeibo {
        override val platformName: String
            get() = cn.sharesdk.sina.weibo.SinaWeibo.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            // optString yields an empty string for a missing key, so the isEmpty checks below
            // leave the matching ShareParams field untouched rather than clearing it.
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setMultiplePicShare(shareParams, json, this)

            setShareType(shareParams, json)
        }

        // Each parseJson call writes into this constant's own map; keys absent from json keep
        // whatever an earlier call stored, because setField skips empty values.
        override fun parseJson(json: JSONObject) {
            // Id is stored as a String while SortId is an Int, so readers of getDevInfoMap see
            // mixed value types.
            hashMap["Id"] = "1"
            hashMap["SortId"] = 1
            setField(json, "AppKey")
            setField(json, "AppSecret")
            setField(json, "ShareByAppClient")
            setField(json, "RedirectUrl")
        }
    },
    QQ {
        override val platformName: String
            get() = cn.sharesdk.tencent.qq.QQ.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                // QQ receives the link twice, as titleUrl and as url.
                shareParams.titleUrl = url
                shareParams.url = url
            }
            //设置多图分享
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "7"
            hashMap["SortId"] = 2
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
            setField(json, "ShareByAppClient")
        }
    },
    Wechat {
        override val platformName: String
            get() = cn.sharesdk.wechat.friends.Wechat.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // Only the first image is ever used here, even when several are sent; passing this
            // applies the 10 MB limit in compress.
            setSinglePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "4"
            hashMap["SortId"] = 3
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "UserName")
            setField(json, "Path")
            setField(json, "BypassApproval")
            setField(json, "WithShareTicket")
            setField(json, "MiniprogramType")
        }
    },
    Twitter {
        override val platformName: String
            get() = cn.sharesdk.twitter.Twitter.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // Passing this selects the 3 MB Twitter limit for local images.
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "9"
            hashMap["SortId"] = 4
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "CallbackUrl")
            setField(json, "BypassApproval")
        }
    },
    KakaoStory{
        override val platformName: String
            get() = cn.sharesdk.kakao.story.KakaoStory.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            // site is written from text first and then overwritten by title when one exists, so
            // title "A" with content "B" leaves site as "A", and with no title it stays "B".
            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
                shareParams.site = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.site = title
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // No platform is passed, so checkImageSize returns a local path unchanged for this
            // target.
            setSinglePicShare(shareParams, json)

            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "34"
            hashMap["SortId"] = 5

            setField(json, "AppKey")
        }
    },
    QZone {
        override val platformName: String
            get() = cn.sharesdk.tencent.qzone.QZone.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            // As for QQ, the link is set both as titleUrl and url; the image call below passes no
            // platform, so local images go through without a size check.
            if (!TextUtils.isEmpty(url)) {
                shareParams.titleUrl = url
                shareParams.url = url
            }
            //设置多图分享
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "3"
            hashMap["SortId"] = 6
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
        }
    },
    WechatMoments {
        override val platformName: String
            get() = cn.sharesdk.wechat.moments.WechatMoments.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setSinglePicShare(shareParams, json, this)

            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "5"
            hashMap["SortId"] = 7
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "BypassApproval")
        }
    },
    Facebook {
        override val platformName: String
            get() = cn.sharesdk.facebook.Facebook.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
                // The content doubles as the hashtag and the title doubles as the quote, so each
                // appears only when its source field is non-empty.
                shareParams.setHashtag(text)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
                shareParams.quote = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // No platform argument here, so local images are never resized for this target.
            setMultiplePicShare(shareParams, json)

            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "8"
            hashMap["SortId"] = 8
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "RedirectUrl")
            setField(json, "ShareByAppClient")
        }
    },
    Instagram{
        override val platformName: String
            get() = cn.sharesdk.instagram.Instagram.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setSinglePicShare(shareParams, json)

            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "28"
            hashMap["SortId"] = 9

            setField(json, "ClientId")
            setField(json, "ClientSecret")
            setField(json, "RedirectUri")
        }
    },
    WhatsApp{
        override val platformName: String
            get() = cn.sharesdk.whatsapp.WhatsApp.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setSinglePicShare(shareParams, json)

            setShareType(shareParams, json)
        }

        // Stores only the fixed Id and SortId next to the Enable flag set in init; no keys are
        // read from json.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "35"
            hashMap["SortId"] = 10
        }
    },
    FacebookMessenger{
        override val platformName: String
            get() = cn.sharesdk.facebookmessenger.FacebookMessenger.NAME

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
            val text = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")

            if (!TextUtils.isEmpty(text)) {
                shareParams.text = text
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // Order against the image call is immaterial: setShareType only touches shareType,
            // while setMultiplePicShare only touches imageUrl, imagePath or imageArray.
            setShareType(shareParams, json)

            setMultiplePicShare(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "39"
            hashMap["SortId"] = 11

            setField(json, "AppId")
        }
    },
    /**
     * Both ShareParams-based members do nothing, so this constant's map holds only Enable and all
     * sharing happens in the listener overload below.
     */
    MiHoYoMIX{
        override val platformName: String
            get() = "MiHoYoMix"

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
        }

        override fun parseJson(json: JSONObject) {
        }

        @Throws(IOException::class)
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            // Besides the common fields this reads url_title, forum and topics; images and topics
            // arrive as JSON array strings and are parsed into string lists with GsonUtils.
            var urlTitle = json.optString("url_title")
            val text = json.optString("content")
            val title = json.optString("title")
            var url = json.optString("url")
            val forum = json.optString("forum")
            val images = json.optString("images")
            val topics: String? = json.optString("topics")
            var arrayStr =  GsonUtils.toList(images, String::class.java)
            if (!arrayStr.isNullOrEmpty()) {
                // At most three images are kept: with five paths only the first three are
                // processed and sent, and the rest are dropped.
                val length = min(arrayStr.size, 3)
                val shareImages: Array<String> = Array(length) {
                    ""
                }

                for (index in 0 until length) {
                    var imagePath = arrayStr[index]
                    // Network URLs pass through as they are; local paths are size-checked against
                    // this target's 2 MB limit, and a non-empty result is rewritten as a file URI
                    // string.
                    if (!isNetworkResource(imagePath)) {
                        imagePath = checkImageSize(this, imagePath)
                        if (imagePath != "") {
                            imagePath = Uri.fromFile(File(imagePath)).toString()
                        }
                    }
                    shareImages[index] = imagePath
                }

                // The processed array replaces the parsed list, so img below receives at most
                // three entries.
                arrayStr = shareImages.toMutableList()
            }

            // The share starts from the activity held by SDKConfig and reports its outcome to
            // callback; the single link entry pairs url with url_title as its text.
            MysShareAction(SDKConfig.getInstance().activity)
                .setShareType(MysShareActionBean.ShareType.MIX)
                .setTitle(title)
                .setContent(
                    MysShareActionBean.ContentBean()
                        .apply {
                            setText(text)
                            setLinkBean(
                                arrayListOf(
                                    MysShareActionBean.LinkBean().apply {
                                        setLinkUrl(url)
                                        setLinkContent(urlTitle)
                                    }
                                )
                            )
                            img = arrayStr
                        }
                )
                .setForumId(forum).setTopicIds(
                    GsonUtils.toList(topics, String::class.java)
                )
                .share(callback)
        }
    },
    MIHOYOPIC{
        override val platformName: String
            get() = "MiHoYoPic"

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
        }

        override fun parseJson(json: JSONObject) {
        }

        @Throws(IOException::class)
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val content = json.optString("content")
            val title = json.optString("title")
            val forum = json.optString("forum")
            val images = json.optString("images")
            val topics: String? = json.optString("topics")
            // Image handling matches MiHoYoMIX, but the request below is a PIC share with no link
            // entry.
            var arrayStr =  GsonUtils.toList(images, String::class.java)
            if (!arrayStr.isNullOrEmpty()) {
                val length = min(arrayStr.size, 3)
                val shareImages: Array<String> = Array(length) {
                    ""
                }

                for (index in 0 until length) {
                    var imagePath = arrayStr[index]
                    if (!isNetworkResource(imagePath)) {
                        imagePath = checkImageSize(this, imagePath)
                        if (imagePath != "") {
                            imagePath = Uri.fromFile(File(imagePath)).toString()
                        }
                    }
                    shareImages[index] = imagePath
                }

                arrayStr = shareImages.toMutableList()
            }

            MysShareAction(SDKConfig.getInstance().activity)
                .setShareType(MysShareActionBean.ShareType.PIC)
                .setTitle(title)
                .setContent(
                    MysShareActionBean.ContentBean()
                        .apply {
                            setText(content)
                            img = arrayStr
                        }
                )
                .setForumId(forum).setTopicIds(
                    GsonUtils.toList(topics, String::class.java)
                ).share(callback)
        }
    },
    MIHOYOCOMMENT{
        override val platformName: String
            get() = "MiHoYoComment"

        override fun setPlatformShareParams(
            shareParams: Platform.ShareParams,
            json: JSONObject
        ) {
        }

        override fun parseJson(json: JSONObject) {
        }

        @Throws(IOException::class)
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val text = json.optString("content")
            val images = json.optString("images")
            // A comment share sends no title, forum or topics; it targets the id read from post,
            // with the text and up to three images.
            val post = json.optString("post")
            var arrayStr =  GsonUtils.toList(images, String::class.java)
            if (!arrayStr.isNullOrEmpty()) {
                val length = min(arrayStr.size, 3)
                val shareImages: Array<String> = Array(length) {
                    ""
                }

                for (index in 0 until length) {
                    var imagePath = arrayStr[index]
                    if (!isNetworkResource(imagePath)) {
                        imagePath = checkImageSize(this, imagePath)
                        if (imagePath != "") {
                            imagePath = Uri.fromFile(File(imagePath)).toString()
                        }
                    }
                    shareImages[index] = imagePath
                }

                arrayStr = shareImages.toMutableList()
            }

            MysShareAction(SDKConfig.getInstance().activity)
                .setShareType(MysShareActionBean.ShareType.COMMENT)
                .setContent(
                    MysShareActionBean.ContentBean()
                        .apply {
                            setText(text)
                            img = arrayStr
                        }
                )
                .setPostId(post)
                .share(callback)
        }
    };

    /**
     * One map per enum constant for the life of the process; it is declared before the init block,
     * so it already exists when init writes to it.
     */
    val hashMap: HashMap<String, Any> = HashMap()

    /**
     * ShareSDK targets return the library's NAME constant, while the three MysShareAction targets
     * return fixed strings.
     */
    abstract val platformName: String
    abstract fun setPlatformShareParams(
        shareParams: Platform.ShareParams,
        json: JSONObject
    )

    /**
     * Copies this target's developer settings from json into hashMap alongside fixed Id and SortId
     * values.
     */
    abstract fun parseJson(json: JSONObject)

    /**
     * The default does nothing, so on a ShareSDK target callback is never invoked; only the three
     * MysShareAction targets override it.
     */
    @Throws(IOException::class)
    open fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {}

    /**
     * Any JSON value is read back as a string, and empty or missing keys are skipped rather than
     * stored, so an existing entry is never cleared here.
     */
    fun setField(json: JSONObject, key: String) {
        val dev = json.optString(key)
        if (!TextUtils.isEmpty(dev)) {
            hashMap[key] = dev
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller persist into later
     * reads and parseJson calls.
     */
    fun getDevInfoMap(): HashMap<String, Any> {
        return hashMap
    }

    /**
     * Runs once per constant during enum initialization, so every map holds Enable = "true" before
     * any parseJson call.
     */
    init {
        hashMap["Enable"] = "true"
    }

    /**
     * 单图分享
     */
    fun setSinglePicShare(
        shareParams: Platform.ShareParams,
        json: JSONObject,
        platform: PlatformDevInfo? = null
    ) {
        //image array
        val imagesArr: JSONArray? = json.optJSONArray("images")

        // The elvis binds tighter than the comparison, so a missing images array counts as zero
        // and nothing is set.
        if (imagesArr?.length() ?: 0 > 0) {
            imagesArr?.getString(0)?.let {
                if (isNetworkResource(it)) {
                    shareParams.setImageUrl(it)
                } else {
                    // checkImageSize returns the path unchanged when platform is null or is not a
                    // size-limited target.
                    shareParams.imagePath = checkImageSize(platform, it)
                }
            }
        }

    }

    /**
     * 多图分享
     */
    fun setMultiplePicShare(
        shareParams: Platform.ShareParams,
        json: JSONObject,
        platform: PlatformDevInfo? = null
    ) {
        val picturesArr: JSONArray? = json.optJSONArray("images")
        val picCount = picturesArr?.length() ?: 0
        // Exactly one image fills imageUrl or imagePath; two or more fill imageArray in order;
        // none, or no images key, touches nothing.
        if (picCount == 1) {
            picturesArr?.getString(0)?.let {
                if (isNetworkResource(it)) {
                    shareParams.setImageUrl(it)
                } else {
                    shareParams.imagePath = checkImageSize(platform, it)
                }
            }
        } else if (picCount > 1) {
            val images = arrayOfNulls<String>(picturesArr?.length() ?: 0)
            for (index in 0 until (picturesArr?.length() ?: 0)) {
                // The !! cannot fail because picCount > 1 implies the array was found.
                val path = picturesArr!!.getString(index)
                if (isNetworkResource(path)) {
                    // Network URLs and local paths may be mixed in one array; only local ones go
                    // through the size check.
                    images[index] = path
                } else {
                    val newPath = checkImageSize(platform, path)
                    images[index] = newPath
                }
            }
            shareParams.setImageArray(images)
        }
    }

    fun isNetworkResource(content: String): Boolean {
        return if (TextUtils.isEmpty(content)) false else !(!content.startsWith("http:") && !content.startsWith(
            "https:"
        ))
    }

    fun setShareType(shareParams: Platform.ShareParams, json: JSONObject) {
        // getInt throws JSONException when type is missing or not numeric; a value matching none
        // of the three branches leaves shareType as it was.
        val type = json.getInt("type")
        when (type) {
            ShareConst.ShareType.TEXT -> {
                shareParams.shareType = Platform.SHARE_TEXT
            }
            ShareConst.ShareType.IMAGE -> {
                shareParams.shareType = Platform.SHARE_IMAGE
            }
            ShareConst.ShareType.WEB -> {
                shareParams.shareType = Platform.SHARE_WEBPAGE
            }
        }
    }


    /**
     * 超过平台大小限制的本地图片会被压缩
     * Twitter 3M，Sina 及 MiHoYoMIX/MIHOYOPIC/MIHOYOCOMMENT 2M，微信好友/朋友圈 10M，qq 5M
     */
    @Throws(IOException::class)
    fun checkImageSize(platform: PlatformDevInfo? = null, imagePath: String): String {
        // Only the eight listed targets are compressed; null and every other constant get
        // imagePath back unchanged.
        return if (platform == Twitter
            || platform == SinaWeibo
            || platform == Wechat
            || platform == WechatMoments
            || platform == QQ
            || platform == MiHoYoMIX
            || platform == MIHOYOPIC
            || platform == MIHOYOCOMMENT
        ) {
            compress(platform, imagePath)
        } else {
            imagePath
        }
    }

    @Throws(IOException::class)
    private fun compress(platformDevInfo: PlatformDevInfo?, path: String): String {
        // Bytes => M
        val maxImageSize = if (platformDevInfo == Twitter) {
            // Limits in bytes: Twitter 3145728, SinaWeibo and the three MysShareAction targets
            // 2097152, Wechat and WechatMoments 10485760, QQ 5242880; checkImageSize forwards only
            // those eight, so the 0 branch is not reached through it.
            3 * 1024 * 1024
        } else if (platformDevInfo == SinaWeibo
            || platformDevInfo == MiHoYoMIX
            || platformDevInfo == MIHOYOPIC
            || platformDevInfo == MIHOYOCOMMENT
        ) {
            2 * 1024 * 1024
        } else if (platformDevInfo == Wechat
            || platformDevInfo == WechatMoments
        ) {
            10 * 1024 * 1024
        } else if ((platformDevInfo == QQ)) {
            5 * 1024 * 1024
        } else {
            0
        }
        val originFile = File(path)
        // A missing file, a directory, or a file at or under the limit returns the original path,
        // so a 1.5 MB image for SinaWeibo is shared untouched.
        if (originFile.exists() && !originFile.isDirectory) {
            if (originFile.length() > maxImageSize) {
                //图片超过大小限制时才执行压缩
                val splitIndex = originFile.name.lastIndexOf(".")

                // A name with no dot has no extension to keep, so the oversized original is
                // returned as is.
                if (splitIndex == -1) {
                    return path
                }

                val fileName = originFile.name.substring(0, splitIndex)
                val extension = originFile.name.substring(splitIndex)
                // For photo.jpg this builds photo_compressed.jpg in the same directory; only the
                // last dot splits, so a.b.png becomes a.b_compressed.png.
                val newName = "${fileName}_compressed$extension"
                val compressedFile = File(originFile.parent, newName)
                // Deleting an earlier copy makes the loop run at least once, so a stale file under
                // the limit is never returned for a new original.
                if (compressedFile.exists()) {
                    compressedFile.delete()
                }
                var quality = 100
                var ratio = 1.0
                // Every pass recompresses from the original path into compressedFile, overwriting
                // it, until the result exists and fits the limit.
                while (compressedFile.exists().not() || compressedFile.length() > maxImageSize) {
                    LogUtils.d(
                        "Twitter file " + path +
                                ", compressed to file " + compressedFile.absolutePath +
                                "(${compressedFile.length()})"
                    )
                    val imageFormat = ImageUtils.getFormat(path)
                    // Quality drops by 30% per pass with integer truncation: 70, 49, 34, 23, 16,
                    // 11, 7; at 7 it is 10 or below, so from then on each pass halves the
                    // resolution instead.
                    quality = (quality * 0.7).toInt()
                    // PNG goes to resolution halving from the first pass, giving ratios 0.5, 0.25,
                    // 0.125 and so on.
                    if (imageFormat == Bitmap.CompressFormat.PNG || quality <= 10) {
                        ratio /= 2
                        ImageUtils.compressByResolution(path, compressedFile.absolutePath, ratio)
                    } else {
                        ImageUtils.compressByQuality(path, compressedFile.absolutePath, quality)
                    }
                }
                // Callers get the compressed copy's absolute path, which the MysShareAction
                // targets then turn into a file URI.
                return compressedFile.absolutePath
            }
        }
        return path

    }

}
