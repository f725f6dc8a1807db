/*
 * Stand-in for the vendor account SDK's notify callback (the vendor SDK is not rebuilt).
 */
package com.landaRen.sdk.platform;

public interface NotifyCallback {
    void onAccountSwitch();

    void onBindPhoneNotify(String uid);

    void onRealNameNotify(String uid);

    void onOpenBind();

    void onBindUserCenterNotify(String guestId, String aid, String token);
}
