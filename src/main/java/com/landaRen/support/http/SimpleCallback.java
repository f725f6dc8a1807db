/*
 * onSuccess and onFailure may be called from any thread. They post to the main looper, so the onUi
 * methods run there later, in post order. onStart and onComplete are not posted.
 */
package com.landaRen.support.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Callback whose results are delivered on the main thread.
 */
public abstract class SimpleCallback<T> implements Callback<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(final T result) {
        mainHandler.post(() -> onUiSuccess(result));
    }

    @Override
    public void onFailure(final int code, final String msg) {
        mainHandler.post(() -> onUiFailure(code, msg));
    }

    public abstract void onUiSuccess(T entity);

    public abstract void onUiFailure(int code, String msg);
}
