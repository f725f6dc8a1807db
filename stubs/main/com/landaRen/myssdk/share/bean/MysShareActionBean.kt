/*
 * Plain holders for a post's parts: img is written directly, and the other fields change through
 * their set methods.
 */
package com.landaren.myssdk.share.bean

/**
 * Stand-in for the community app's share SDK (private, not served): the parts of a post.
 */
class MysShareActionBean {
    enum class ShareType { MIX, PIC, COMMENT }

    class ContentBean {
        var text: String? = null
            private set
        var links: List<LinkBean>? = null
            private set
        var img: List<String>? = null

        fun setText(text: String?) {
            this.text = text
        }

        fun setLinkBean(links: List<LinkBean>?) {
            this.links = links
        }
    }

    class LinkBean {
        var linkUrl: String? = null
            private set
        var linkContent: String? = null
            private set

        fun setLinkUrl(url: String?) {
            linkUrl = url
        }

        fun setLinkContent(content: String?) {
            linkContent = content
        }
    }
}
