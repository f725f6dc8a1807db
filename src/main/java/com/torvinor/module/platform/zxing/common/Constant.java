package com.torvinor.module.platform.zxing.common;

/**
 * Keys the scanner screen shares with its callers.
 */
public final class Constant {
    /** The intent extra holding the screen's ZxingConfig. */
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";

    private Constant() {
    }
}
