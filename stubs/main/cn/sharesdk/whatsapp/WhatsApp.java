/*
 * Stand-in for the vendor's share SDK (not served here): the name of the WhatsApp platform.
 */
package cn.sharesdk.whatsapp;

public class WhatsApp {
    public static final String NAME = "WhatsApp";
}
