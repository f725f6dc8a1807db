/*
 * Stand-in for the vendor account SDK's notify registry (the vendor SDK is not rebuilt): the
 * callbacks told when the signed-in account changes.
 */
package com.landaRen.sdk.platform.module.login;

import com.landaRen.sdk.platform.NotifyCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final List<NotifyCallback> notifyCallbacks = new CopyOnWriteArrayList<>();

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerMiHoYoNotifyCallback(NotifyCallback callback) { notifyCallbacks.add(callback); }

    public List<NotifyCallback> getNotifyCallbacks() { return notifyCallbacks; }
}
