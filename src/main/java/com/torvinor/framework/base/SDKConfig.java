/*
 * A single shared instance stores the activity and receiver that init sets. Both fields are
 * volatile, so other threads see the latest values, and both read as null before init.
 */
package com.torvinor.framework.base;

import android.app.Activity;

import com.torvinor.framework.ComboCallback;

/**
 * The game activity and the game's legacy receiver, as FrameworkHandler.init hands them in.
 */
public final class SDKConfig {
    public static final SDKConfig instance = new SDKConfig();

    private volatile Activity activity;
    private volatile ComboCallback comboCallback;

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return instance;
    }

    /**
     * Calling init again replaces both values. The two writes are separate, so a reader in between
     * can see the new activity with the old receiver.
     */
    public void init(Activity activity, ComboCallback callback) {
        this.activity = activity;
        this.comboCallback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public ComboCallback getComboCallback() {
        return comboCallback;
    }
}
