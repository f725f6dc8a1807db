/*
 * Stand-in for the vendor's share SDK (not served here): the name of the FacebookMessenger platform.
 */
package cn.sharesdk.facebookmessenger;

public class FacebookMessenger {
    public static final String NAME = "FacebookMessenger";
}
