/*
 * Stand-in for the vendor's WeChat app-extend payload (not served here).
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
