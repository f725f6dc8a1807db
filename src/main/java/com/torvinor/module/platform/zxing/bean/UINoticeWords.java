/*
 * Holds the seven texts of the scanner screen, fixed at construction. Being Serializable, they
 * travel inside ZxingConfig in the intent extra that CaptureActivity reads.
 */
package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

/**
 * The texts of the scanner screen, in the order its callers hand them in.
 */
public class UINoticeWords implements Serializable {
    private final String title;
    private final String goSetting;
    private final String noticeScan;
    private final String permissionTitle;
    private final String noticePermission;
    private final String cancel;
    private final String requestCameraPermission;

    /**
     * The parameter order differs from the screen's layout order. goSetting comes second and
     * cancel sixth, so arguments given in the wrong places show texts on the wrong buttons or
     * dialogs.
     */
    public UINoticeWords(String title, String goSetting, String noticeScan, String permissionTitle,
                         String noticePermission, String cancel, String requestCameraPermission) {
        this.title = title;
        this.goSetting = goSetting;
        this.noticeScan = noticeScan;
        this.permissionTitle = permissionTitle;
        this.noticePermission = noticePermission;
        this.cancel = cancel;
        this.requestCameraPermission = requestCameraPermission;
    }

    public String getTitle() {
        return title;
    }

    public String getGoSetting() {
        return goSetting;
    }

    public String getNoticeScan() {
        return noticeScan;
    }

    public String getPermissionTitle() {
        return permissionTitle;
    }

    public String getNoticePermission() {
        return noticePermission;
    }

    /**
     * Used both for the scanner's cancel button and for the cancel button of the go-to-settings
     * dialog.
     */
    public String getCancel() {
        return cancel;
    }

    public String getRequestCameraPermission() {
        return requestCameraPermission;
    }
}
