/*
 * Stand-in for the vendor's WeChat message (not served here): what a WeChat request carries.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String wxminiprogram_ext_msg;
    public Object mediaObject;
}
