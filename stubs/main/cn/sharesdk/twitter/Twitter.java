/*
 * Stand-in for the vendor's share SDK (not served here): the name of the Twitter platform.
 */
package cn.sharesdk.twitter;

public class Twitter {
    public static final String NAME = "Twitter";
}
