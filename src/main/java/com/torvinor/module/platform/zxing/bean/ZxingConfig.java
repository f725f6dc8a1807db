package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

/**
 * What the scanner screen is opened with: its scan area, its texts and who receives each decoded
 * text.
 */
public class ZxingConfig implements Serializable {
    private boolean fullScreenScan = true;
    private ScanResult scanResult;
    private UINoticeWords noticeWords;

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public UINoticeWords getNoticeWords() {
        return noticeWords;
    }

    public void setNoticeWords(UINoticeWords noticeWords) {
        this.noticeWords = noticeWords;
    }

    /** Receives each decoded text; answers through scanFinish whether the code was taken. */
    public interface ScanResult {
        void onResult(String data, ScanFinish scanFinish);
    }

    /** onValid closes the scanner; onInvalid lets it scan again. */
    public interface ScanFinish {
        void onValid();

        void onInvalid();
    }
}
