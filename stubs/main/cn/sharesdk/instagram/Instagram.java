/*
 * Stand-in for the vendor's share SDK (not served here): the name of the Instagram platform.
 */
package cn.sharesdk.instagram;

public class Instagram {
    public static final String NAME = "Instagram";
}
