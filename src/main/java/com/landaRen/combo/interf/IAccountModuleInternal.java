package com.landaren.combo.interf;

/**
 * The account module as the SDK's own parts see it: the game-facing calls plus the getters
 * callers read in both forms (getX() and x).
 */
public interface IAccountModuleInternal extends IAccountModule {
    String getAccountId();

    String getAccountType();

    IAccountModule.LoginData getLoginData();

    String getRoleId();

    String getServerId();

    String getRoleLevel();

    void registerNotifyCallback(IAccountModule.IMiHoYoSDKNotifyCallback callback);

    void invalidLoginState();
}
