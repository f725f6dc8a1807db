/*
 * Adds to the internal account module what a login channel tells about itself: how it handles
 * logout and exit, which pages it can open, account name and binding state, and extra parameters
 * for creating an order.
 */
package com.landaren.combo.interf;

import java.util.Map;

/**
 * The login channel behind the "login" marker.
 */
public interface IChannelModule extends IAccountModuleInternal {
    enum LogoutType {
        LOGOUT_NOT_LOGIN, LOGOUT_OPEN_LOGIN, LOGOUT_TYPE_NO_IMPLEMENT, LOGOUT_TYPE_NOT_DIALOG, LOGOUT_TYPE_OPEN_DIALOG
    }

    enum ExitType {
        EXIT_TYPE_NO_IMPLEMENT, EXIT_TYPE_NOT_DIALOG, EXIT_TYPE_OPEN_DIALOG
    }

    LogoutType logoutType();

    ExitType exitType();

    boolean hasForum();

    void openForum();

    boolean hasUserCenter();

    void openUserCenter();

    void closeUserCenter();

    boolean hasCustomerService();

    void openCustomerService();

    boolean hasScanLogin();

    void openScanCode(String params);

    String getAccountName();

    String getAsteriskAccountName();

    boolean isAccountBindMobile();

    boolean isAccountRealName();

    String getBindState();

    /**
     * The bind and verify calls return nothing and report their outcome only through the given
     * callback.
     */
    void bindMobile(IAccountModule.IResultCallback callback);

    void bindEmail(IAccountModule.IResultCallback callback);

    void bindRealName(IAccountModule.IResultCallback callback);

    void verifyEmail(IAccountModule.IResultCallback callback);

    Map<String, Object> extensionCreateOrderParams();
}
