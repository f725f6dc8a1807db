/*
 * Stand-in for the vendor's share SDK (not served by any registry here): it keeps each platform's
 * registration and hands out the platform to share to.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<>();

    public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        devInfos.put(name, new HashMap<>(devInfo));
    }

    public static Platform getPlatform(String name) {
        return new Platform(name, devInfos.get(name));
    }
}
