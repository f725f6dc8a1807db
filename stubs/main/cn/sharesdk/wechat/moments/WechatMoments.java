/*
 * Stand-in for the vendor's share SDK (not served here): the name of the WechatMoments platform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
