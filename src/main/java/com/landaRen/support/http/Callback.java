package com.landaRen.support.http;

/**
 * Result of an OkhttpHelper request. OkhttpHelper reads T from the implementer's first interface
 * (or, for SimpleCallback, its superclass), so declare it with its type argument.
 */
public interface Callback<T> {
    default void onStart() {
    }

    void onSuccess(T result);

    void onFailure(int code, String msg);

    default void onComplete() {
    }
}
