/*
 * Stand-in for the vendor's share SDK (not served here): the name of the Facebook platform.
 */
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
