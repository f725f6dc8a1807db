/*
 * A single shared instance holds one status value. It starts as STATUS_FORCE_KILLED and stays
 * there until setAppStatus runs, so a read before that sees the killed state.
 */
package com.landaRen.support.utils;

/**
 * Holds the SDK's state; FrameworkHandler.init sets it to normal.
 */
public class AppStatusManager {
    public enum AppStatus {
        STATUS_FORCE_KILLED, STATUS_NORMAL
    }

    private static final AppStatusManager INSTANCE = new AppStatusManager();
    private AppStatus appStatus = AppStatus.STATUS_FORCE_KILLED;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(AppStatus appStatus) {
        this.appStatus = appStatus;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }
}
