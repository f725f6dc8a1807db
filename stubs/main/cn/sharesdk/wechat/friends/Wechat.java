/*
 * Stand-in for the vendor's share SDK (not served here): the name of the Wechat platform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
