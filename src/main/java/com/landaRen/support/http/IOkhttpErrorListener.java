package com.landaRen.support.http;

/**
 * Told by OkhttpHelper when a request cannot be built.
 */
public interface IOkhttpErrorListener {
    void onError(String url, Exception e);

    default void onRequestError(int code, String url, String msg) {
        onError(url, new Exception(code + ": " + msg));
    }
}
