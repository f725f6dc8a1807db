package com.landaren.myssdk.share

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.landaren.myssdk.share.bean.MysShareActionBean
import com.landaren.myssdk.share.utils.MysShareStatusListener

/**
 * Stand-in for the community app's share SDK (private, not served; the community app is not
 * rebuilt): a post, a picture post or a comment goes to the community app as a send intent. The
 * share starts once the app has it; without an activity or the app it fails.
 */
class MysShareAction(private val activity: Activity?) {
    private val intent = Intent(Intent.ACTION_SEND).setPackage(COMMUNITY_APP).setType("text/plain")

    fun setShareType(type: MysShareActionBean.ShareType) = apply { intent.putExtra("share_type", type.name) }

    fun setTitle(title: String?) = apply { intent.putExtra(Intent.EXTRA_SUBJECT, title) }

    fun setContent(content: MysShareActionBean.ContentBean) = apply {
        intent.putExtra(Intent.EXTRA_TEXT, content.text)
        content.img?.let { intent.putStringArrayListExtra("images", ArrayList(it)) }
        content.links?.let { links -> intent.putStringArrayListExtra("links", ArrayList(links.map { "${it.linkContent} ${it.linkUrl}" })) }
    }

    fun setForumId(forumId: String?) = apply { intent.putExtra("forum_id", forumId) }

    fun setTopicIds(topicIds: List<String>?) = apply { topicIds?.let { intent.putStringArrayListExtra("topic_ids", ArrayList(it)) } }

    fun setPostId(postId: String?) = apply { intent.putExtra("post_id", postId) }

    fun share(listener: MysShareStatusListener) {
        if (activity == null) return listener.onShareError(ERROR_NO_ACTIVITY)
        try {
            activity.packageManager.getPackageInfo(COMMUNITY_APP, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return listener.onShareError(ERROR_NOT_INSTALLED)
        }
        activity.startActivity(intent)
        listener.onShareStart()
    }

    companion object {
        const val COMMUNITY_APP = "com.landaren.hyperion"
        const val ERROR_NO_ACTIVITY = -1
        const val ERROR_NOT_INSTALLED = -3
    }
}
