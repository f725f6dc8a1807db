/*
 * Stand-in for the vendor's share SDK (not served here): the name of the SinaWeibo platform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
