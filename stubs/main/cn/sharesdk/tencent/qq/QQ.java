/*
 * Stand-in for the vendor's share SDK (not served here): the name of the QQ platform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
