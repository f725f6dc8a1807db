/*
 * Stand-in for the vendor account SDK's callback types (the vendor SDK is not rebuilt).
 */
package com.landaRen.sdk.platform;

import com.landaRen.sdk.platform.config.MDKConfig;

public interface SDKCallbacks {
    /** Sign-in: the account that signed in, or cancelled, or failed. */
    interface LoginCallback {
        void onSuccess(MDKConfig.Account account, boolean isNewRegister);

        void onCancel();

        void onFailed(int code, String message);
    }

    /** Init, logout, switch role and binding: done or failed. */
    interface NormalCallback {
        void onSuccess(String message);

        void onFailed(int code, String message);
    }

    /** A web page of the account centre: what it ended with. */
    interface ResultCallback {
        void onResult(String result);
    }

    /** Payment: paid, cancelled, unknown or failed. */
    interface PayCallback {
        void onSuccess(String orderId);

        void onCancel(String message);

        void onUnknown(String message);

        void onFailed(int code, String message);
    }
}
