/*
 * Stand-in for the vendor's share SDK (not served here): the name of the QZone platform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
