/*
 * Stand-in for the vendor account SDK's game settings (the vendor's account, sign-in and payment
 * SDK is not rebuilt): the fields the account channel sets before init.
 */
package com.landaRen.sdk.platform.config;

public class GameConfig {
    public String gameKey, appKey, taptapClientId, gameResourceName, comboId, deviceId;
}
