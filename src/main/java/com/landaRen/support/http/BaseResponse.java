package com.landaRen.support.http;

/**
 * The servers' common reply: retcode 0 is success, message explains any other code.
 */
public class BaseResponse<T> {
    private int retcode;
    private String message;
    private T data;

    public boolean isSuccess() {
        return retcode == 0;
    }

    public int getRetCode() {
        return retcode;
    }

    public String getToast() {
        return message;
    }

    public T getData() {
        return data;
    }
}
